/*
 * Holds one list entry's display strings in final fields fixed at construction. Null title,
 * subtitle, image URL, summary, badge and caption become empty strings, key and link may stay
 * null, and a null footer takes the already normalized image URL, so imageUrl must be assigned
 * before footer.
 */
package unnamed;

public final class ListItemInfo {
   public final String key;
   public final String title;
   public final String subtitle;
   public final String imageUrl;
   public final String summary;
   public final String footer;
   public final String link;
   public final String badge;
   public final String caption;

   public ListItemInfo(String key, String title, String subtitle, String imageUrl, String summary, String footer, String link, String badge, String caption) {
      this.key = key;
      this.title = title == null ? "" : title;
      this.subtitle = subtitle == null ? "" : subtitle;
      this.imageUrl = imageUrl == null ? "" : imageUrl;
      this.summary = summary == null ? "" : summary;
      this.footer = footer == null ? this.imageUrl : footer;
      this.link = link;
      this.badge = badge == null ? "" : badge;
      this.caption = caption == null ? "" : caption;
   }
}
