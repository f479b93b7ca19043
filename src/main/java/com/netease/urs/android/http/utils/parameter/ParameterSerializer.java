/*
 * Turns an object's instance fields into a list of name/value pairs by reflection, walking from
 * the object's own class up through each superclass and stopping at Object. For each field it
 * settles the parameter name from Param, then lets a FieldWorker object supply the value, then
 * applies the null policy, then either the Param forced-string path or the first registered
 * handler that accepts the field type, with DefaultHandler as the fallback. Every pair is built
 * through one shared static creator. The public entry point wraps the walk with the
 * SerializationListener callbacks when the object implements that interface.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.annotation.NoSerialize;
import com.netease.urs.android.http.utils.parameter.annotation.Param;
import com.netease.urs.android.http.utils.parameter.handler.ArrayHandler;
import com.netease.urs.android.http.utils.parameter.handler.CollectionHandler;
import com.netease.urs.android.http.utils.parameter.handler.DefaultHandler;
import com.netease.urs.android.http.utils.parameter.strategy.NameValueCreator;
import com.netease.urs.android.http.utils.parameter.strategy.NullValuePolicy;
import com.netease.urs.android.http.utils.parameter.strategy.ValueConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ParameterSerializer {

    /**
     * Default creator makes BasicNameValuePair objects; every handler obtains it through
     * getNameValueCreator, so pairs share one concrete type.
     */
    private static NameValueCreator nameValueCreator = new NameValueCreator() {
        @Override
        public NamedValue create(String name, String value) {
            return new BasicNameValuePair(name, value);
        }
    };

    /**
     * Tried in insertion order and the first handler whose accepts returns true wins; the static
     * block fills it.
     */
    private static List<FieldHandler> handlers = new ArrayList<FieldHandler>();
    /**
     * Static state shared by all calls; read only for fields whose Param has emptyIfNull set.
     */
    private static ValueConverter valueConverter;

    public static NameValueCreator getNameValueCreator() {
        if (nameValueCreator == null)
            throw new NullPointerException("No NameValueCreator Specified");
        return nameValueCreator;
    }

    /**
     * 对{@link NullValuePolicy}进行序列化
     * @param policy 待序列化的对象
     * @return 序列化后的参数列表
     * @throws ParameterException if error occurs
     */
    public static List<NamedValue> serialize(NullValuePolicy policy) throws ParameterException {
        List<NamedValue> pairs = new ArrayList<NamedValue>();
        // A null object gives an empty list rather than an error.
        if (policy != null) {
            boolean listener = policy instanceof SerializationListener;
            if (listener) {
                ((SerializationListener)policy).onPreSerialize();
            }
            // The null-field flag comes from the object itself and holds for every class in its
            // hierarchy.
            serializeFields(policy.getClass(), policy, pairs, policy.addNullValue());
            if (listener) {
                List<NamedValue> returnValue = ((SerializationListener)policy).onSerialized(pairs);
                // A listener's returned list replaces the collected pairs; returning null keeps
                // them.
                if (returnValue != null) {
                    pairs = returnValue;
                }
            }
        }
        return pairs;
    }

    public static void setValueConverter(ValueConverter converter) {
        ParameterSerializer.valueConverter = converter;
    }

    static {
        // The order added here is the order in which accepts is tried.
        handlers.add(new CollectionHandler());
        handlers.add(new ArrayHandler());
    }

    /**
     * 将 <code>obj</code>的所有字段进行序列化。<br/>
     * @param currentClazz 类，字段将从此类以及此类的所有基类中被获取
     * @param obj 待序列化的对象
     * @param pairs 字段的数据将被填充在此
     * @param addNullField true则为值为null的字段创建空参数，否则不添加
     * @throws ParameterException if error occurs
     */
    static void serializeFields(Class<?> currentClazz, Object obj, List<NamedValue> pairs, boolean addNullField) throws ParameterException {
        if (Object.class.equals(currentClazz)) return;
        try {
            // Only this class's own fields, private ones included; inherited fields come from the
            // recursive call at the end, so subclass pairs precede superclass pairs.
            Field[] fields = currentClazz.getDeclaredFields();
            for (Field field : fields) {
                // Must come before field.get so private fields can be read.
                field.setAccessible(true);
                if (Modifier.isStatic(field.getModifiers()) || isSkipped(field)) continue;

                Class<?> type = field.getType();
                String fieldName = field.getName();
                Object value = field.get(obj);
                boolean enforceString = false;

                // 解析注解
                Param param = field.getAnnotation(Param.class);
                if (param != null) {
                    // name wins over alias and whitespace-only values are ignored; for field
                    // userId with name " " and alias "uid", the parameter becomes uid.
                    if (!isBlank(param.name()))
                        fieldName = param.name();
                    else if (!isBlank(param.alias()))
                        fieldName = param.alias();
                    enforceString = param.emptyIfNull();
                }

                if (obj instanceof FieldWorker) {
                    // A non-null result is added as one pair and bypasses the null check and every
                    // handler; null falls through to normal handling.
                    String handleValue = ((FieldWorker)obj).work(field, fieldName, value);
                    if (handleValue != null) {
                        addPair(pairs, fieldName, handleValue);
                        continue;
                    }
                }

                // This check runs before the emptyIfNull branch, so when the policy refuses nulls,
                // a null field is dropped even if Param asks for an empty string.
                if (!addNullField && value == null) {
                    continue;
                }

                if (enforceString) {
                    // Non-null values go through the converter, not toString, and produce a single
                    // pair even for arrays or collections.
                    addPair(pairs, fieldName, value == null ? "" : valueConverter.convert(value));
                }
                else { // not enforce string
                    boolean handled = false;
                    for (FieldHandler handler : handlers) {
                        if (handler.accepts(field, type)) {
                            handler.serialize(field, fieldName, value, pairs);
                            handled = true;
                            break;
                        }
                    }

                    // DefaultHandler accepts any type, so every field reaching this point yields
                    // at least one pair.
                    if (!handled)
                        new DefaultHandler().serialize(field, fieldName, value, pairs);
                }
            }
        }
        catch (Exception ex) {
            // Any reflection or handler failure aborts the whole walk; the superclass fields are
            // then not visited.
            throw new ParameterException(ex);
        }

        // Recursion ends once the superclass is Object.
        serializeFields(currentClazz.getSuperclass(), obj, pairs, addNullField);
    }

    private static void addPair(List<NamedValue> pairs, String name, String value) {
        NamedValue pair = getNameValueCreator().create(name, value);
        pairs.add(pair);
    }

    /**
     * True for null, "" and "   ".
     */
    static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Transient fields and fields annotated NoSerialize are left out.
     */
    private static boolean isSkipped(Field field) {
        if (Modifier.isTransient(field.getModifiers()))
            return true;

        NoSerialize noSerialize = field.getAnnotation(NoSerialize.class);
        return (noSerialize != null);
    }
}
