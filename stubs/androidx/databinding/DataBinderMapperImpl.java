/*
 * Stand-in for the DataBinderMapperImpl that the data-binding compiler generates (the compiler
 * and its runtime are not served). The binding classes here are written by hand, so instead of a
 * generated table this mapper finds the class by the layout's name, as the compiler names it:
 * layout cloud_game_activity -> <package>.databinding.CloudGameActivityBindingImpl (or a
 * concrete CloudGameActivityBinding), in each package that owns layouts.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

public class DataBinderMapperImpl extends DataBinderMapper {
    /** Packages whose {@code databinding} subpackage holds binding classes. */
    static final String[] BINDING_PACKAGES = {
            "com.xj.cloud",
            "com.xiaoji.module.psstream",
            "com.xj.common",
            "com.xj.winemu",
            "com.xj.landscape.launcher",
            "com.xj.bussiness.devicemanagement",
            "com.veltetro.movingrtc",
    };

    private final SparseArray<Constructor<?>> constructors = new SparseArray<>();

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        Constructor<?> constructor = findConstructor(view, layoutId);
        if (constructor == null) {
            return null;
        }
        try {
            return (ViewDataBinding) constructor.newInstance(bindingComponent, view);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("cannot bind layout " + layoutId, cause);
        }
    }

    @Override
    public int getLayoutId(View view, String tag) {
        // "layout/<name>_0": the root tag the data-binding compiler writes into each layout
        if (tag == null || !tag.startsWith("layout/")) {
            return 0;
        }
        int end = tag.lastIndexOf('_');
        String name = tag.substring("layout/".length(), end > 0 ? end : tag.length());
        return view.getResources().getIdentifier(name, "layout", view.getContext().getPackageName());
    }

    private synchronized Constructor<?> findConstructor(View view, int layoutId) {
        Constructor<?> cached = constructors.get(layoutId);
        if (cached != null) {
            return cached;
        }
        String simpleName = className(view.getResources().getResourceEntryName(layoutId));
        for (String pkg : BINDING_PACKAGES) {
            for (String suffix : new String[]{"BindingImpl", "Binding"}) {
                try {
                    Class<?> type = Class.forName(pkg + ".databinding." + simpleName + suffix);
                    if (!ViewDataBinding.class.isAssignableFrom(type)
                            || Modifier.isAbstract(type.getModifiers())) {
                        continue;
                    }
                    Constructor<?> constructor =
                            type.getConstructor(DataBindingComponent.class, View.class);
                    constructors.put(layoutId, constructor);
                    return constructor;
                } catch (ClassNotFoundException | NoSuchMethodException ignored) {
                    // not in this package
                }
            }
        }
        return null;
    }

    /** cloud_game_activity -> CloudGameActivity */
    static String className(String layoutName) {
        StringBuilder sb = new StringBuilder(layoutName.length());
        boolean upper = true;
        for (char c : layoutName.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
