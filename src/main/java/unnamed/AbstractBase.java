package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Adds no members of its own to AbstractSafeParcelable.
 */
public abstract class AbstractBase extends AbstractSafeParcelable {}
