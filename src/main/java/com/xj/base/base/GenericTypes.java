package com.xj.base.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the class a subclass gives for a type parameter of a generic base, e.g. the VM of
 * {@code HomePSActivity : BaseVmActivity<HomePSVM, ActivityHomePsBinding>}, following type
 * variables through intermediate generic classes.
 */
public final class GenericTypes {
    private GenericTypes() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Class<T> typeArgument(Class<?> type, Class<?> base, int index) {
        Map<TypeVariable<?>, Type> resolved = new HashMap<>();
        for (Class<?> c = type; c != null && c != base; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (!(superType instanceof ParameterizedType)) {
                continue;
            }
            ParameterizedType parameterized = (ParameterizedType) superType;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            TypeVariable<?>[] variables = raw.getTypeParameters();
            Type[] arguments = parameterized.getActualTypeArguments();
            for (int i = 0; i < variables.length; i++) {
                Type argument = arguments[i];
                while (argument instanceof TypeVariable && resolved.containsKey(argument)) {
                    argument = resolved.get(argument);
                }
                resolved.put(variables[i], argument);
            }
        }
        Type argument = resolved.get(base.getTypeParameters()[index]);
        if (argument instanceof ParameterizedType) {
            argument = ((ParameterizedType) argument).getRawType();
        }
        if (argument instanceof Class) {
            return (Class<T>) argument;
        }
        // the subclass left it open: fall back to the parameter's bound
        Type bound = base.getTypeParameters()[index].getBounds()[0];
        return (Class<T>) (bound instanceof ParameterizedType
                ? ((ParameterizedType) bound).getRawType() : bound);
    }
}
