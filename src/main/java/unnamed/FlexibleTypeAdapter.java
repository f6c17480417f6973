/*
 * Reads and writes values through one of three behaviours picked by kind. Kind 0 handles a
 * collection element by element, and kind 1 handles an OffsetDateTime as an object with "dateTime"
 * and "offset" members. Any other kind delegates to the owner's d adapter and checks the class of
 * the result. The two-argument constructor always selects the checking behaviour. The
 * three-argument one puts the adapter in second and the extra object in first, so the casts in b
 * and c only hold when kind matches what was passed.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;

public final class FlexibleTypeAdapter extends yg0 {
    public final Object first;
    public final Object second;
    public final int kind;

    public FlexibleTypeAdapter(uh0 owner, Class<?> expectedClass) {
        this.kind = 2;
        this.first = owner;
        this.second = expectedClass;
    }

    public FlexibleTypeAdapter(yg0 adapter, Object extra, int kind) {
        this.kind = kind;
        this.second = adapter;
        this.first = extra;
    }

    @Override
    public final Object b(so in) throws MalformedURLException, UnknownHostException, pr {
        switch (this.kind) {
            case 0:
                // When v() reports 9, the value is consumed with r() and null is returned rather
                // than an empty collection.
                if (in.v() == 9) {
                    in.r();
                    return null;
                }
                fo delegatingTypeAdapter = (fo) this.second;
                // A fresh collection comes from first's a() on each read, and elements are
                // appended in input order until i() turns false.
                Collection collection = (Collection) ((gw) this.first).a();
                in.a();
                while (in.i()) {
                    collection.add(delegatingTypeAdapter.c.b(in));
                }
                in.e();
                return collection;
            case 1:
                LocalDateTimeAdapter dateTimeAdapter = (LocalDateTimeAdapter) this.second;
                yg0 offsetAdapter = (yg0) this.first;
                in.b();
                ZoneOffset offset = null;
                LocalDateTime dateTime = null;
                // Members may arrive in any order; unknown names are skipped with B(), and a
                // repeated name keeps the last value read.
                while (in.v() != 4) {
                    String name = in.p();
                    if (name.equals("offset")) {
                        offset = (ZoneOffset) offsetAdapter.b(in);
                    } else if (name.equals("dateTime")) {
                        dateTime = (LocalDateTime) dateTimeAdapter.b(in);
                    } else in.B();
                }
                in.f();
                // Both checks run only after f() has closed the object.
                JsonValidation.requireField(dateTime, "dateTime", in);
                JsonValidation.requireField(offset, "offset", in);
                return OffsetDateTime.of(dateTime, offset);
            default:
                Class<?> expectedClass = (Class<?>) this.second;
                Object value = ((uh0) this.first).d.b(in);
                // A null value passes. A non-null value of the wrong class throws with the
                // reader's path, for example an Integer where String is expected.
                if (value != null && !expectedClass.isInstance(value)) {
                    throw new oo("Expected a " + expectedClass.getName() + " but was " + value.getClass().getName() + "; at path " + in.h(true));
                }
                return value;
        }
    }

    @Override
    public final void c(to out, Object value) throws IOException {
        switch (this.kind) {
            case 0:
                Collection collection = (Collection) value;
                if (collection == null) {
                    out.i();
                    return;
                }
                out.b();
                fo elementAdapter = (fo) this.second;
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    elementAdapter.c(out, it.next());
                }
                out.e();
                return;
            case 1:
                OffsetDateTime src = (OffsetDateTime) value;
                out.c();
                // Writing always emits dateTime before offset, whatever order was read.
                out.g("dateTime");
                ((LocalDateTimeAdapter) this.second).c(out, src.toLocalDateTime());
                out.g("offset");
                ((yg0) this.first).c(out, src.getOffset());
                out.f();
                return;
            default:
                yg0 typeAdapter = ((uh0) this.first).d;
                typeAdapter.c(out, value);
        }
    }
}
