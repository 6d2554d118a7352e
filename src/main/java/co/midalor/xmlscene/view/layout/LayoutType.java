/*
 * Maps layout type names to the strategy that arranges a view's children; each constant builds a
 * fresh strategy from the attribute string.
 */
package co.midalor.xmlscene.view.layout;

public enum LayoutType {
    Linear("linear") {
        @Override
        public IViewLayoutStrategy getLayoutStrategy(String attr) {
            return new LinearViewLayoutStrategy(attr);
        }
    },
    Center("center") {
        @Override
        public IViewLayoutStrategy getLayoutStrategy(String attr) {
            // attr must not be null here. An empty string picks plain centring on both axes;
            // anything else, even " ", picks the linear-aware variant, which trims it and falls
            // back to vertical.
            return attr.isEmpty() ? new CenterViewLayoutStrategy() : new CenterLinearViewLayoutStrategy(attr);
        }
    },
    Grid("grid") {
        @Override
        public IViewLayoutStrategy getLayoutStrategy(String attr) {
            return new GridViewLayoutStrategy(attr);
        }
    },
    Relative("relative") {
        @Override
        public IViewLayoutStrategy getLayoutStrategy(String attr) {
            return new RelativeLayoutStrategy(attr);
        }
    };

    public final String typeName;

    LayoutType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Matches names case-insensitively, so "LINEAR" finds Linear; unknown or null names give null.
     */
    public static final LayoutType findTypeByName(String typeName) {
        for (LayoutType type : LayoutType.values()) {
            if (type.typeName.equalsIgnoreCase(typeName)) return type;
        }
        return null;
    }

    public abstract IViewLayoutStrategy getLayoutStrategy(String attr);
}
