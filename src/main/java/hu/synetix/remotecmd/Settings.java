package hu.synetix.remotecmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Settings datamap
 */
public class Settings {
    
    private HashMap<String, String> values = new HashMap<>();
    
    /**
     * Convert a file (Yaml style with : driver) to datamap
     * @return Settings datatype
     * @throws IOException 
     */
    public static Settings FromFile(File f) throws IOException{
        // Each line is split at its first colon only, so "path: C:\cmds" gives key "path" and
        // value "C:\cmds".
        Settings c = new Settings();
        try (BufferedReader br = 
                new BufferedReader(new InputStreamReader(new FileInputStream(f)))){
            String line;
            int i;
            while ((line = br.readLine()) != null){
                // Lines with no colon are skipped; a repeated key keeps its last value. Keys and
                // values are trimmed.
                if ((i = line.indexOf(":")) != -1)
                    c.values.put(line.substring(0, i).trim(), line.substring(i+1).trim());
            }
        }
        return c;
    }
    
    /**
     * String method
     * @param key
     * @return String null - if not exist.
     */
    public String getString(String key){
        return getString(key, null);
    }
    
    /**
     * String method with default value
     * @param key
     * @param def
     */
    public String getString(String key, String def){
        if (values.containsKey(key))
            return values.get(key);
        return def;
    }
    
    /**
     * Integer method
     * @param key
     * @return Integer null - if not exist or not int.
     */
    public Integer getInt(String key){
        if (values.containsKey(key)){
            try {
                // Non-integer text such as "12.5" or "abc" gives null, the same as a missing key.
                return Integer.parseInt(getString(key));
            } catch (Throwable e){
                return null;
            }
        }
        return null;
    }
    
    /**
     * Integer method with default value.
     * @param key
     * @param def
     * @return int default - if not exist.
     */
    public int getInt(String key, int def){
        Integer i = getInt(key);
        return i == null ? def : i;
    }
    
     /**
     * Long method
     * @param key
     * @return Long null - if not exist or not long.
     */
    public Long getLong(String key){
        if (values.containsKey(key)){
            try {
                // Non-numeric text gives null, so the defaulting overload falls back to def.
                return Long.parseLong(getString(key));
            } catch (Throwable e){
                return null;
            }
        }
        return null;
    }
    
    /**
     * Long method with default value.
     * @param key
     * @param def
     * @return long default - if not exist or not valid long.
     */
    public long getLong(String key, long def){
        Long l = getLong(key);
        return l == null ? def : l;
    }
    
    /**
     * Boolean method
     * @param key
     * @return Boolean true only if the value is "true" (ignoring case).
     */
    public Boolean getBool(String key){
        try {
            // A missing key gives false, not null, because a null string parses as false.
            return Boolean.parseBoolean(getString(key));
        } catch (Throwable e){}
        return null;
    }
    
    /**
     * Boolean method with special values
     * @param key
     * @param trueRegex Regex for true value.
     * @param falseRegex Regex for false value.
     * @return Boolean null - if no match or doesn't exist.
     */
    public Boolean getBool(String key, String trueRegex, String falseRegex){
        String s;
        if ((s = getString(key)) != null){
            try {
                // Both patterns must match the whole value, and the true pattern is tested first.
                // An invalid pattern gives null.
                if (s.matches(trueRegex))
                    return true;
                else if (s.matches(falseRegex))
                    return false;
            } catch (Throwable e){}
        }
        return null;
    }
    
    /**
     * Boolean method with default value (Simple)
     * @param key
     * @param def
     */
    public boolean getBool(String key, boolean def){
        try {
            String s = getString(key);
            // A missing key gives def; any value other than "true" (in any case) gives false.
            return s == null ? def : Boolean.parseBoolean(s);
        } catch (Throwable e){}
        return def;
    }
    
}
