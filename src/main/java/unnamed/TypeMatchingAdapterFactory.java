/*
 * A factory whose match rule depends on matchMode. Mode 0 returns the stored adapter only for an
 * exact class match. Any other mode accepts the class itself and all its subtypes, and wraps each
 * match in a new TypeHierarchyAdapter. A null result means the request is not handled.
 */
package unnamed;

public final class TypeMatchingAdapterFactory implements zg0 {
	public final Class matchingType;
	public final yg0 typeAdapter;
	public final int matchMode;

	public TypeMatchingAdapterFactory(Class matchingType, yg0 typeAdapter, int matchMode) {
		this.matchMode = matchMode;
		this.matchingType = matchingType;
		this.typeAdapter = typeAdapter;
	}

	public final yg0 a(a4 gson, fi0 typeToken) {
		switch(this.matchMode) {
			case 0:
				Class type = matchingType;
				// Uses reference equality on Class objects, so a subclass of matchingType gets
				// null here.
				return typeToken.a == type ? typeAdapter : null;
			default:
				Class baseType = matchingType;
				Class rawType = typeToken.a;
				// isAssignableFrom accepts matchingType itself and every subclass or implementing
				// class. A new wrapper is built for each matching raw type.
				return baseType.isAssignableFrom(rawType) ? new TypeHierarchyAdapter(this, rawType) : null;
		}
	}

	/**
	 * The label is "type" in mode 0 and "typeHierarchy" in any other mode, followed by the class
	 * name and the adapter's string form.
	 */
	public final String toString() {
		switch(this.matchMode) {
			case 0:
				StringBuilder builder = new StringBuilder();
				builder.append("Factory[type=");
				Class type = this.matchingType;
				builder.append(type.getName());
				builder.append(",adapter=");
				yg0 adapter = this.typeAdapter;
				builder.append(adapter);
				builder.append("]");
				return builder.toString();
			default:
				StringBuilder hierarchyBuilder = new StringBuilder();
				hierarchyBuilder.append("Factory[typeHierarchy=");
				Class baseType = this.matchingType;
				hierarchyBuilder.append(baseType.getName());
				hierarchyBuilder.append(",adapter=");
				yg0 hierarchyAdapter = this.typeAdapter;
				hierarchyBuilder.append(hierarchyAdapter);
				hierarchyBuilder.append("]");
				return hierarchyBuilder.toString();
		}
	}
}
