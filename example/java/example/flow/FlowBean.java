/*
 * Request-scoped bean: each getter builds a new collection on every call, and pick stores the
 * element a button was pressed for so getPicked can show it later in the same request.
 */
package example.flow;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

/**
 * Values for the iteration tags of flow.xhtml, and the element a button inside them was pressed for.
 */
@ManagedBean(name = "flowBean")
@RequestScoped
public class FlowBean {

    private Object picked;

    public List<String> getList() {
        return Arrays.asList("a", "b", "c");
    }

    public Map<String, Integer> getMap() {
        // A LinkedHashMap keeps insertion order, so iteration yields one, then two.
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put("one", 1);
        map.put("two", 2);
        return map;
    }

    public String[] getArray() {
        return new String[] {"x", "y"};
    }

    public int[] getNumbers() {
        return new int[] {1, 2};
    }

    public List<String> getNone() {
        // An immutable empty list, so iteration over it produces no rows.
        return Collections.emptyList();
    }

    public Object getPicked() {
        return picked;
    }

    public void pick(Object item) {
        picked = item;
    }
}
