/*
 * Looks up resource ids by name at run time in the app's own package, one helper per resource
 * type. Each returns 0 when no resource of that name and type exists, as Resources.getIdentifier
 * does; ResourceLoader uses getStringId for its dialog labels.
 */
package com.alterio.autoupdate;

import android.content.Context;

public class ResourceUtil {
    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());

    }

    public static int getDrawableId(Context context, String iconName) {
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getColorId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

}
