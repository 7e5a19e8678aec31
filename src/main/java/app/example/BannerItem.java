/*
 * Holds one banner entry, filled only through the constructor. Getters cover title, subtitle,
 * link, image URL, coin and category; id, description and date have none.
 */
package app.example;

public class BannerItem {
    String id;
    String title;
    String subtitle;
    String link;
    String imageUrl;
    String coin;
    String category;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCoin() {
        return coin;
    }

    public String getCategory() {
        return category;
    }

    String description;
    String date;

    /**
     * The argument order differs from the field order: coin comes before description and date, and
     * imageUrl comes last. category is not set here, so it stays null unless same-package code
     * assigns it.
     */
    public BannerItem(String id, String title, String subtitle, String link, String coin, String description, String date, String imageUrl) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.link = link;
        this.coin = coin;
        this.description = description;
        this.date = date;
        this.imageUrl = imageUrl;
    }
}
