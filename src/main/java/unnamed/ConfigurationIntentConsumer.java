/*
 * Both branches cast the argument to the type kind selects (Configuration for 0, Intent otherwise)
 * and then make the same call on host. An argument of the other type fails the cast with
 * ClassCastException.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;

public final
class ConfigurationIntentConsumer implements qc {
  public final int kind;
  public final uj host;

  public
  ConfigurationIntentConsumer(
    final uj host,
    final int kind
  ) {
    this.kind = kind;
    this.host = host;
  }

  @Override
  public final void
  accept(final Object o){
    switch (kind) {
      case 0:
        final Configuration newConfig = (Configuration) o;
        host.s.s();
        break;
      default:
        final Intent newIntent_ = (Intent) o;
        host.s.s();
    }
  }
}
