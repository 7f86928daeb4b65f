package evtaro.wqyt.com.nkjgshow.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One store for the whole process. putData/getData keep a value; pushData hands one on to the next
 * screen, which takes it with pullData.
 */
public class DataHolder {
    private static final DataHolder INSTANCE = new DataHolder();
    private final Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public void putData(String key, Object value) {
        map.put(key, value);
    }

    public Object getData(String key) {
        return map.get(key);
    }

    public void pushData(String key, Object value) {
        map.put(key, value);
    }

    public Object pullData(String key) {
        return map.remove(key);
    }

    public boolean isContain(String key) {
        return map.containsKey(key);
    }
}
