package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * One answer to a practice question: its text or its files.
 */
public class AnswerItem {

    private String content;

    private List<MediaFile> mediaFiles;

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getContent() {
        return content;
    }

    public final List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public final void setMediaFiles(List<MediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }
}
