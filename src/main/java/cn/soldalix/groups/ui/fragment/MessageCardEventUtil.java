/*
 * Static handlers that turn taps on message cards into screen launches from a hosting fragment.
 * Type "1033" messages lead to a location map via showLocations. Type "1071" messages are parsed
 * by parseGreetingCardParts to find a cached path and an image part, which open the greeting card
 * list or the greeting card selector. Other taps fall back to the image viewer, the client info
 * screen or message search. Each public entry point returns without doing anything when the
 * message is null or its data cannot be parsed.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo3;
import cn.soldalix.groups.ui.CRMClientInfoV2;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectGreetingCard;
import cn.soldalix.groups.ui.ViewGreetingCardList;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewLocations;
import cn.soldalix.groups.ui.view.ImagePatterns;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 消息卡片事件处理
 */
public final class MessageCardEventUtil {

    /** 
     * 打开消息图片
     * @param fragment 消息列表
     * @param context  上下文
     * @param compactInfo 打开的消息
     * @param v         点击的view
     * @param imageIndex 图片的索引
     */
    public static void openMessageImage(Fragment fragment, Context context, CompactInfoSource compactInfo, View v, int imageIndex) {

        // Chooses a screen from the message type, the tapped view and the image index; only the
        // fallback at the end uses the generic image viewer.
        if (compactInfo == null) {
            return;
        }

        String type = compactInfo.getType();
        // For "1033" messages, slot 0 is the location entry, so image indices shift down by one;
        // for example, a tap at index 2 opens image 1.
        if ("1033".equals(type)) {
            if (imageIndex == 0) {
                showLocations(fragment, context, compactInfo);
                return;
            }
            imageIndex--;
        } else if ("1071".equals(type)) { // 贺卡消息
            // An unparseable card content stops here, and no screen opens.
            String[] ss = parseGreetingCardParts(compactInfo);
            if (ss == null) {
                return;
            }
            // Views tagged with item view type 1 open the card list without a picture url.
            Object tag = v.getTag(R.id.tag_item_view_type);
            if (tag instanceof Integer) {
                int itemViewType = (Integer) tag;
                if (itemViewType == 1) {
                    fragment.startActivity(ViewGreetingCardList.createIntent(context, compactInfo.getMsgId(),
                            ss[1]));
                    return;
                }
            }

            DbSqlUtils.CourseAttachment attachment = null;
            ArrayList<DbSqlUtils.CourseAttachment> list = compactInfo.getAttachments();
            // The index must be inside the attachment list, and that attachment must be a "photo";
            // otherwise nothing opens. A photo with an empty url falls through to the generic
            // viewer below.
            if (list != null && list.size() > imageIndex) {
                attachment = list.get(imageIndex);
            }
            if (attachment == null || !"photo".equals(attachment.getType())) {
                return;
            }
            String url = attachment.getUrl();
            if (!StringUtils.isEmpty(url)) {
                fragment.startActivity(ViewGreetingCardList.createIntent(context, compactInfo.getMsgId(),
                        ss[1], url));
                return;
            }
        }

        Intent intent = ViewImages.createIntent(context, compactInfo.getMsgId(), imageIndex);
        ViewImages.setShowOriginal(intent, true);
        // Marking the intent as coming from a card happens only on this path, not in
        // openMessageAttachment.
        ViewImages.markFromCard(intent);
        fragment.startActivity(intent);
    }

    /**
     * 打开客户信息
     * @param fragment 消息列表
     * @param context  上下文
     * @param compactInfo 打开的消息
     *                   */
    static void openClientInfo(Fragment fragment, Context context, CompactInfoSource compactInfo,String currentUserId) {

        // Opens the client screen for the first client of the message's group only; no clients, a
        // null first client or an empty name means nothing opens.
        if (compactInfo == null) {
            return;
        }
        GroupInfo3 groupInfo3 = compactInfo.getGroupInfo();
        if (groupInfo3 == null)
            return;
        List<ClientInfo> clients = groupInfo3.getClients();
        if (clients != null && !clients.isEmpty()) {
            ClientInfo client = clients.get(0);
            if (client == null || StringUtils.isEmpty(client.getName()))
                return;
            // The numeric client id is passed to the screen as a string.
            String id = String.valueOf(client.getId());
            Intent intent = CRMClientInfoV2.newIntent(context,id, client.getNumber(),currentUserId);
            CRMClientInfoV2.putGroupName(intent,client.getGroupName());
            fragment.startActivity(intent);
        }
    }

    /**
     * 打开搜索消息
     * @param fragment 消息列表
     * @param context  上下文
     * @param compactInfo 打开的消息
     *                   @param groupId
     *                   @param categoryId
     *                   @param groupType
     *                   @param groupName*/
    static void openSearchMessage(Fragment fragment, Context context, CompactInfoSource compactInfo, String groupId, String categoryId,String groupType,String groupName) {

        if (compactInfo == null) {
            return;
        }

        String key = compactInfo.getSearchKey();
        // Search opens only when the message carries a non-empty search key; the search title and
        // key go last into the params, in mode 5.
        if (!StringUtils.isEmpty(key)) {
            ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, categoryId, groupName, groupType, compactInfo.getSearchTitle(), key);
            builder.setMode(5);
            fragment.startActivity(SearchMessage.createIntent(context, builder));
        }
    }

    /** 
     * 查看签到位置
     * @param fragment 消息列表
     * @param context  上下文
     * @param compactInfo 打开的消息
     */
    public static boolean showLocations(Fragment fragment, Context context, CompactInfoSource compactInfo) {

        // No null check here; both callers in this class test compactInfo first. Every path
        // returns true, including the ones that open nothing.
        ArrayList<CompactInfoSource.PositionItem> locations = compactInfo.getLocations();
        if (locations == null || locations.isEmpty()) {
            return true;
        }

        ArrayList<Location> list = null;
        int count = 0;
        for (CompactInfoSource.PositionItem position : locations) {
            String latStr = position.getLatitude();
            String lonStr = position.getLongitude();
            // Entries missing either coordinate are skipped and do not advance count.
            if (StringUtils.isEmpty(latStr) || StringUtils.isEmpty(lonStr)) {
                continue;
            }
            try {
                // Unparseable coordinates are logged and the entry is skipped; count does not
                // grow, so the labels below go to the next valid entries.
                double latitude = Double.parseDouble(latStr);
                double longitude = Double.parseDouble(lonStr);
                Location location = new Location();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                String addr = position.getAddress();

                Date date = DateUtils.parse(position.getTime());
                // The first valid location gets the sign-in label and the second the sign-out
                // label, and later ones keep the raw address; for example, three valid entries
                // become sign-in, sign-out and plain. A missing or unparseable time becomes an
                // empty time text.
                if (count == 0) {
                    addr = context.getString(R.string.sign_in_with_time_fmt,
                            date == null ? "" : DateUtils.formatTime(context, date.getTime()), StringUtils.nullToEmpty(addr));
                } else if (count == 1) {
                    addr = context.getString(R.string.sign_out_with_time_fmt,
                            date == null ? "" : DateUtils.formatTime(context, date.getTime()), StringUtils.nullToEmpty(addr));
                }
                location.setAddress(addr);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(location);
                count++;
            } catch (Exception e) {
                AppLogger.error("MessageCardEventUtil", "viewPositions parseDouble error, msgId: " + compactInfo.getMsgId(), e);
            }
        }
        // With no usable coordinates, no map screen opens.
        if (list == null || list.isEmpty()) {
            return true;
        }
        Intent intent = ViewLocations.createIntent(context, list.toArray(new Location[list.size()]));
        ViewLocations.setMessageInfo(intent, compactInfo.getMsgId(), compactInfo.getSenderId(), compactInfo.getSubject());
        fragment.startActivity(intent);
        return true;
    }

    /**
     * Takes the first ImagePatterns.PATH match and splits it at backslashes: the image part lies
     * between the second and the second-to-last backslash, and the path lies between the
     * second-to-last and the last. Tracing "A\B\C\D\E": secondIndex 3, lastIndex 7, and the loop
     * stops with start 5, giving image "C" and path "D". The result is [path, image], or null when
     * content is empty, nothing matches, a part is empty, or CacheHelper rejects the path.
     */
    private static String[] parseGreetingCardParts(CompactInfoSource source) {
        String content = source.getContentText();
        String[] ss = null;
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        Matcher matcher = ImagePatterns.PATH.matcher(content);
        if (matcher.find()) {
            final String itemPath = matcher.group();

            // 第二个反斜杠的位置
            int secondIndex = itemPath.indexOf('\\', itemPath.indexOf('\\') + 1);
            int lastIndex = itemPath.lastIndexOf('\\');
            // 找到最后一个反斜杠之前的那个反斜杠
            int start = secondIndex;
            // Starting at the second backslash, each step jumps to the next one until the
            // following backslash is the last.
            while (true) {
                int next = itemPath.indexOf('\\', start + 1);
                if (next == lastIndex) {
                    break;
                }
                start = next;
            }

            // Rejects matches with only three backslashes (start never moved), an empty image
            // part, or a start that reached the last backslash.
            if (start == secondIndex || start == secondIndex + 1 || start == lastIndex) {
                return null;
            }

            String image = itemPath.substring(secondIndex + 1, start);
            String path = itemPath.substring(start + 1, lastIndex);
            if (StringUtils.isEmpty(path) || !CacheHelper.isValid(path)) {
                return null;
            }

            ss = new String[2];
            ss[0] = path;
            ss[1] = image;
        }
        return ss;
    }

    public static void openMessageAttachment(Fragment fragment, Context context, CompactInfoSource compactInfo) {
        if (compactInfo == null) {
            return;
        }

        String type = compactInfo.getType();
        // Sign-in messages always open the location map, whatever was tapped.
        if ("1033".equals(type)) { // 签到
            showLocations(fragment, context, compactInfo);
            return;
        }

        if ("1071".equals(type)) { // 贺卡消息
            String[] ss = parseGreetingCardParts(compactInfo);
            if (ss == null) {
                return;
            }

            ArrayList<DbSqlUtils.CourseAttachment> list = compactInfo.getAttachments();
            // Only the first attachment's url is used, and its type is not checked, unlike in
            // openMessageImage.
            if (list != null && !list.isEmpty()) {
                String url = list.get(0).getUrl();
                if (!StringUtils.isEmpty(url)) {
                    fragment.startActivity(ViewGreetingCardList.createIntent(context, compactInfo.getMsgId(),
                            ss[1], url));
                    return;
                }
            }
        }

        // Fallback opens the viewer at the first image without marking it as coming from a card.
        Intent intent = ViewImages.createIntent(context, compactInfo.getMsgId(), 0);
        ViewImages.setShowOriginal(intent, true);
        fragment.startActivity(intent);
    }

    /**
     * 打开选择贺卡界面
     * @param fragment 消息列表
     * @param context  上下文
     * @param compactInfo 打开的消息
     *                   @param groupId 群组id*/
    static void openGreetingCardSelect(Fragment fragment, Context context, CompactInfoSource compactInfo,String groupId) {
        if (compactInfo == null) {
            return;
        }
        String[] ss = parseGreetingCardParts(compactInfo);
        if (ss == null) {
            return;
        }
        // Index 0 of the parsed parts is the cached path and index 1 is the image part, passed on
        // as the mission id.
        String path = ss[0];
        String missionId = ss[1];

        fragment.startActivity(SelectGreetingCard.createIntent(context, compactInfo.getMsgId(), path, missionId,"45",groupId));
    }
}
