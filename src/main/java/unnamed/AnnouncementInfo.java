/*
 * Immutable announcement record built either from values, with null strings replaced by empty
 * ones, or from a JSON object's active, message, starts_at and ends_at keys.
 */
package unnamed;

import org.json.JSONObject;

public final class AnnouncementInfo {
  
  public final boolean active;
  public final String message;
  public final String startsAt;
  /**
   * Holds a ListItemInfo from the first constructor but a String from the JSON one.
   */
  public final Object endsAt;
  
  public AnnouncementInfo(boolean active, String message, String startsAt, ListItemInfo endsAt) {
     this.active = active;
     this.message = message != null ? message : "";
     this.startsAt = startsAt != null ? startsAt : "";
     this.endsAt = endsAt;
  }
  
  public AnnouncementInfo(JSONObject jo) {
    // A null object yields an inactive announcement with empty strings, and missing keys default
    // the same way.
    this.active = jo != null && jo.optBoolean("active", false);
    this.message = jo != null ? jo.optString("message", "") : "";
    this.startsAt = jo != null ? jo.optString("starts_at", "") : "";
    this.endsAt = jo != null ? jo.optString("ends_at", "") : "";
  }
}
