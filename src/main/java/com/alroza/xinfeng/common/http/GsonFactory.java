/*
 * Builds the Gson used for API responses, with deserializers that stop one malformed field from
 * failing the whole parse. primitiveAdapter reads numbers, chars and booleans and falls back to a
 * default when a value can't be parsed. collectionAdapter accepts only JSON arrays for list and
 * array fields and yields null for anything else. createGson registers the first for each
 * primitive and its wrapper, the second for ArrayList and the common array classes, and also
 * writes null fields when serializing.
 */
package com.alroza.xinfeng.common.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 创建Gson实例
 */
public class GsonFactory {

    /**
     * 基础数据类型转换
     */
    public static final JsonDeserializer<Object> primitiveAdapter = new JsonDeserializer<Object>() {
        // One deserializer serves every registered type, so it branches on typeOfT, the declared
        // field type.
        public Object deserialize(JsonElement json, java.lang.reflect.Type typeOfT,
                                  JsonDeserializationContext context) {
            try {
                if (typeOfT.equals(int.class) ||
                        typeOfT.equals(Integer.class)) {
                    return json.getAsInt();
                } else if (typeOfT.equals(float.class) ||
                        typeOfT.equals(Float.class)) {
                    return json.getAsFloat();
                } else if (typeOfT.equals(double.class) ||
                        typeOfT.equals(Double.class)) {
                    return json.getAsDouble();
                } else if (typeOfT.equals(long.class) ||
                        typeOfT.equals(Long.class)) {
                    return json.getAsLong();
                } else if (typeOfT.equals(short.class) ||
                        typeOfT.equals(Short.class)) {
                    return json.getAsShort();
                } else if (typeOfT.equals(byte.class) ||
                        typeOfT.equals(Byte.class)) {
                    return json.getAsByte();
                } else if (typeOfT.equals(char.class) ||
                        typeOfT.equals(Character.class)) {
                    return json.getAsCharacter();
                } else if (typeOfT.equals(boolean.class) ||
                        typeOfT.equals(Boolean.class)) {
                    // Reads the raw JSON text rather than calling getAsBoolean: true and "true"
                    // both give true, while 1, "yes" and false give false.
                    String str = json.toString();
                    return (null != str && str.contains("true")) ? true : false;
                }
            } catch (NumberFormatException e) {
                System.out.println("解析数值类型错误：msg=" + e.getMessage());
            }

            // Primitive type names such as "int" have no dot, while wrappers print as "class
            // java.lang.Integer". So primitives get a fixed default and wrappers get null: "abc"
            // read into an int field gives -1, into an Integer field null.
            if (!typeOfT.toString().contains("."))//只处理基础数据类型
            {
                if (typeOfT.equals(int.class)) {
                    return -1;
                } else if (typeOfT.equals(float.class)) {
                    return -1f;
                } else if (typeOfT.equals(double.class)) {
                    return -1d;
                } else if (typeOfT.equals(long.class)) {
                    return -1l;
                } else if (typeOfT.equals(short.class)) {
                    return (short) -1;
                } else if (typeOfT.equals(byte.class)) {
                    return (byte) -1;
                } else if (typeOfT.equals(char.class)) {
                    return (char) 0;
                } else if (typeOfT.equals(boolean.class)) {
                    return false;
                }
            }

            return null;
        }
    };

    /**
     * 类型转换：数组和列表类型字段的容错解析
     */
    public static JsonDeserializer<Object> collectionAdapter = new JsonDeserializer<Object>() {
        // Created on the first array and reused. It is a plain Gson, so the elements inside are
        // parsed without the adapters registered here.
        Gson gson = null;

        public Object deserialize(JsonElement json, java.lang.reflect.Type typeOfT,
                                  JsonDeserializationContext context) {
            try {
                if (json.isJsonNull()) {
                    return null;
                } else {
                    if (json.isJsonArray()) {
                        if (gson == null) {
                            gson = new Gson();
                        }
                        return gson.fromJson(json, typeOfT);
                    } else {
                        // A non-array value, for example {} or a string sent for a list field, is
                        // logged and becomes null instead of an error.
                        System.out.println("解析列表类型错误：json=" + json.toString());
                    }
                }
            } catch (Exception e) {
                System.out.println("解析列表类型错误：msg=" + e.getMessage());
            }

            return null;
        }
    };

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();

        // 序列化时保留值为null的字段
        builder.serializeNulls();

        builder.registerTypeAdapter(byte.class, primitiveAdapter);
        builder.registerTypeAdapter(Byte.class, primitiveAdapter);
        builder.registerTypeAdapter(short.class, primitiveAdapter);
        builder.registerTypeAdapter(Short.class, primitiveAdapter);
        builder.registerTypeAdapter(int.class, primitiveAdapter);
        builder.registerTypeAdapter(Integer.class, primitiveAdapter);
        builder.registerTypeAdapter(long.class, primitiveAdapter);
        builder.registerTypeAdapter(Long.class, primitiveAdapter);
        builder.registerTypeAdapter(float.class, primitiveAdapter);
        builder.registerTypeAdapter(Float.class, primitiveAdapter);
        builder.registerTypeAdapter(double.class, primitiveAdapter);
        builder.registerTypeAdapter(Double.class, primitiveAdapter);
        builder.registerTypeAdapter(char.class, primitiveAdapter);
        builder.registerTypeAdapter(Character.class, primitiveAdapter);
        builder.registerTypeAdapter(boolean.class, primitiveAdapter);
        builder.registerTypeAdapter(Boolean.class, primitiveAdapter);

        // Fields declared with other collection types, such as List, are not routed through
        // collectionAdapter.
        builder.registerTypeAdapter(ArrayList.class, collectionAdapter);
        builder.registerTypeAdapter(Object[].class, collectionAdapter);
        builder.registerTypeAdapter(byte[].class, collectionAdapter);
        builder.registerTypeAdapter(short[].class, collectionAdapter);
        builder.registerTypeAdapter(int[].class, collectionAdapter);
        builder.registerTypeAdapter(long[].class, collectionAdapter);
        builder.registerTypeAdapter(float[].class, collectionAdapter);
        builder.registerTypeAdapter(double[].class, collectionAdapter);
        builder.registerTypeAdapter(boolean[].class, collectionAdapter);
        builder.registerTypeAdapter(char[].class, collectionAdapter);
        return builder.create();
    }
}
