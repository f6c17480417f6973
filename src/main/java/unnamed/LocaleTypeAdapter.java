/*
 * Reads a string split on underscores into at most three tokens. "en" gives Locale("en") and
 * "en_US" gives Locale("en", "US"); tokens after the third are dropped. Writing emits
 * Locale.toString(), or null for a null locale.
 */
package unnamed;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleTypeAdapter extends yg0 {

  @Override
  public final Object b(final so in) {
    // A null value is consumed and read as null
    if (in.v() == 9) {
      in.r();
      return null;
    }
    String localeStr = in.t();
    StringTokenizer st = new StringTokenizer(localeStr, "_");
    String language = st.hasMoreElements() ? st.nextToken() : null;
    String country = st.hasMoreElements() ? st.nextToken() : null;
    String variant = st.hasMoreElements() ? st.nextToken() : null;
    return country == null && variant == null
        ? new Locale(language)
        : variant == null ? new Locale(language, country) : new Locale(language, country, variant);
  }

  @Override
  public final void c(final to out, final Object role) throws IOException {
    Locale locale = (Locale) role;
    out.p(locale == null ? null : locale.toString());
  }

}
