/*
 * Immutable holder of one channel's settings. Any null string passed to the constructor is stored
 * as an empty string, so the string fields never hold null.
 */
package unnamed;

public final class ChannelDescriptor {
   public final boolean active;
   public final int id;
   public final String name;
   public final String topic;
   public final String code;
   public final boolean listed;
   public final String key;

   public ChannelDescriptor(boolean active, int id, String name, String topic, String code, boolean listed, String key) {
      this.active = active;
      this.id = id;
      this.name = name == null ? "" : name;
      this.topic = topic == null ? "" : topic;
      this.code = code == null ? "" : code;
      this.listed = listed;
      this.key = key == null ? "" : key;
   }
}
