/*
 * Plain holder for one listed app's name, link and icon, filled by SplashLoader.parseApps from
 * application_name, application_link and icon_link.
 */
package model;

public class AppInfo {
    private String name;
    private String link;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
