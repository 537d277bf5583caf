/*
 * Reply listing media files; getMedias and getFiles both return the same medias list.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 素材列表
 */

public class MediaResp extends AvatarUploadResponse {

    private List<MediaFile> medias;

    public final List<MediaFile> getMedias() {
        return medias;
    }

    public final List<MediaFile> getFiles() {
        return medias;
    }
}
