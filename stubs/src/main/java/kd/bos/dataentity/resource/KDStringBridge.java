/*
 * Stand-in: holds a text with its resource key and project, for enums that give localized
 * messages through ResManager.
 */
package kd.bos.dataentity.resource;

public class KDStringBridge {
    private final String text;
    private final String key;
    private final String project;

    public KDStringBridge(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    public String getLoadKDString() {
        return ResManager.loadKDString(text, key, project);
    }
}
