/*
 * Converts between JSON text and flat Java collections for messages crossing the Unity bridge. The
 * readers walk a JsonReader over one flat object or array of scalars and return every value as a
 * String. The writers feed a JsonWriter over a UTF-8 byte buffer and return its bytes as a String.
 * Readers catch IOException and return whatever they collected, while writers catch any exception
 * and return null.
 */
package com.valmetia.unityinteraction.tools;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    public static Map<String, String> parse(String json) {
        Map<String, String> map = new HashMap<>();

        try {
            JsonReader jr = new JsonReader(new StringReader(json));
            jr.beginObject();
            while (jr.hasNext()) {
                String key = jr.nextName();

                // Booleans become "true" or "false"; other scalars go through nextString, which
                // returns a number as its text, so 3 is stored as "3".
                if (jr.peek() == JsonToken.BOOLEAN) {
                    Boolean value = jr.nextBoolean();
                    map.put(key, value.toString());
                } else {
                    String value = jr.nextString();
                    map.put(key, value);
                }
            }
            jr.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Malformed JSON raises an IOException subclass partway through, so the map holds only the
        // pairs read before the error.
        return map;
    }

    public static ArrayList<String> parseArray(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JsonReader jr = new JsonReader(new StringReader(json));
            jr.beginArray();
            while (jr.hasNext()) {
                list.add(jr.nextString());
            }
            jr.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Follows the same walk as parse, but into an Object-valued map; every value stored is still a
     * String.
     */
    public static Map<String, Object> parseObject(String json) {
        Map<String, Object> map = new HashMap<>();

        try {
            JsonReader jr = new JsonReader(new StringReader(json));
            jr.beginObject();
            while (jr.hasNext()) {
                String key = jr.nextName();

                if (jr.peek() == JsonToken.BOOLEAN) {
                    Boolean value = jr.nextBoolean();
                    map.put(key, value.toString());
                } else {
                    String value = jr.nextString();
                    map.put(key, value);
                }
            }
            jr.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Produces {"function":...,"args":...}; args is written as a JSON string value, so any JSON
     * inside it is escaped rather than nested.
     */
    public static String mapFunction(String function, String args) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            JsonWriter jw = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
            jw.beginObject();
            jw.name("function").value(function);
            jw.name("args").value(args);
            jw.endObject();
            // Closing flushes the OutputStreamWriter into os; until then its buffered characters
            // may not have reached the byte array.
            jw.close();
            byte[] data = os.toByteArray();
            return new String(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String mapHash(Object... args) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            JsonWriter jw = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
            jw.beginObject();
            // Arguments alternate key then value: mapHash("uid",7,"name","a") gives
            // {"uid":"7","name":"a"}. An odd count overruns the array and a null element fails in
            // toString; both land in the catch and return null.
            for (int i = 0; i < args.length; i = i + 2) {
                jw.name(args[i].toString()).value(args[i + 1].toString());
            }
            jw.endObject();
            jw.close();
            byte[] data = os.toByteArray();
            return new String(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String map(Object... args) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            JsonWriter jw = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
            jw.beginObject();
            // Keys are numbered from 1 in argument order, so map(404,"x") gives
            // {"p1":"404","p2":"x"}, and no arguments give {}.
            int i = 1;
            for (Object p : args) {
                jw.name("p" + i).value(p.toString());
                i++;
            }
            jw.endObject();
            jw.close();
            byte[] data = os.toByteArray();
            return new String(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String mapArray(List<String> list) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            JsonWriter jw = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
            jw.beginArray();
            // An empty list yields "[]".
            for (String product : list) {
                jw.value(product);
            }
            jw.endArray();
            jw.close();
            byte[] data = os.toByteArray();
            return new String(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
