/*
 * Captures a full generic Type at runtime, either from the type argument of an anonymous subclass
 * or from a given Type. It canonicalizes that type through $Gson$Types and keeps its raw class and
 * hash code. Instances compare equal when their canonical types match, and equals and hashCode
 * agree, so they work as map keys for type lookups.
 */
package com.google.gson.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents a generic type {@code T}. Java doesn't yet provide a way to
 * represent generic types, so this class does. Forces clients to create a
 * subclass of this class which enables retrieval the type information even at
 * runtime.
 *
 * <p>For example, to create a type literal for {@code List<String>}, you can
 * create an empty anonymous inner class:
 *
 * <pre>
 *
 * Type listString = new TypeCapture&lt;List&lt;String&gt;&gt;() {}.getType();
 *
 * </pre>
 *
 */
public class TypeCapture<T> {
    final Type type;
    final Class<? super T> rawType;
    /**
     * Computed once, from the canonical type; both constructors canonicalize before hashing, so
     * equal types always hash equally.
     */
    final int cachedHashCode;

    /**
     * Constructs a new type literal. Derives represented class from type
     * parameter.
     *
     * <p>Clients create an empty anonymous subclass. Doing so embeds the type
     * parameter in the anonymous class's type hierarchy so we can reconstitute it
     * at runtime despite erasure.
     */
    protected TypeCapture() {
        // getClass() is the anonymous subclass. For new TypeCapture<List<String>>() {}, this
        // yields type List<String> and rawType List.class.
        this.type = getSuperclassTypeParameter(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        this.cachedHashCode = type.hashCode();
    }

    /**
     * Constructs a type literal for the given type.
     */
    TypeCapture(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHashCode = this.type.hashCode();
    }

    /**
     * Returns the type literal for {@code type}.
     */
    public static <T> TypeCapture<T> of(Class<T> type) {
        // of and ofType skip the subclass route because the Type is already known; for example,
        // of(String.class) gives String.class as both type and rawType.
        return new TypeCapture<T>(type);
    }

    /**
     * Returns the type literal for {@code type}.
     */
    public static TypeCapture<?> ofType(Type type) {
        return new TypeCapture<Object>(type);
    }

    /**
     * Returns the type from super class's type parameter.
     *
     * 获取超类的泛型类型
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // Only the direct superclass is inspected. A raw new TypeCapture() {} throws here, and so
        // does an anonymous subclass of a concrete class that itself extends TypeCapture<String>,
        // since its superclass is then a plain Class.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;

        // Index 0 is the sole type argument T, canonicalized so that later equals comparisons are
        // consistent.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    /**
     * Gets underlying {@code Type} instance.
     */
    public final Type getType() {
        return type;
    }

    /**
     * Two type literals are equal if their types are equal.
     */
    @Override
    public final boolean equals(Object o) {
        // Compares full canonical types, not raw classes, so TypeCapture<List<String>> and
        // TypeCapture<List<Integer>> are not equal.
        return o instanceof TypeCapture<?>
                && $Gson$Types.equals(type, ((TypeCapture<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return this.cachedHashCode;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
