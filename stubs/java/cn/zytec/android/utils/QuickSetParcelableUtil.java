// Stand-in for the maker's utility library cn.zytec.android.utils (not served by any registry):
// writes and reads a model's instance fields to and from a Parcel by reflection.
package cn.zytec.android.utils;

import android.os.Parcel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class QuickSetParcelableUtil {

    public static void write(Parcel parcel, Object model) {
        try {
            for (Field field : fields(model.getClass())) {
                parcel.writeValue(field.get(model));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T read(Parcel parcel, Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : fields(cls)) {
                Object value = parcel.readValue(cls.getClassLoader());
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(model, value);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Instance fields of the class and its superclasses, sorted by class then name. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> result = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<Field>();
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                own.add(field);
            }
            own.sort(Comparator.comparing(Field::getName));
            result.addAll(0, own);
        }
        return result;
    }
}
