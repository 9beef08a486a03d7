/*
 * Backs the helpers page with sample values and calls into the Jsf helpers and converters. It has
 * no scope annotation, so JSF makes it request scoped and each request gets a new instance filled
 * by the constructor. The evaluate listener fills the expressions map before rendering, and
 * getExpressions serves it. getEntity computes its lines once per instance, and readParameters
 * fills three strings that their getters return afterwards.
 */
package example.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.FacesException;
import javax.faces.bean.ManagedBean;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.persistence.EntityManager;

import com.talvetec.jpa.HibernateHelper;
import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.converter.EntityConverterBean;
import com.talvetec.jsf.debug.DebugUtils;
import com.talvetec.jsf.el.Interpolator;

/**
 * The converters and the Jsf helpers, for helpers.xhtml.
 */
@ManagedBean
public class HelpersBean {

    private Color color = Color.GREEN;
    private String name = "Ann";
    private Integer count;
    private LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
    private Set<String> set = new LinkedHashSet<String>();
    private Code code = new Code("A1");
    private String parameters;
    private String parameterMap;
    private String references;
    /**
     * Null until getEntity first runs, which then caches the lines for the rest of this instance.
     */
    private List<String> entity;
    /**
     * Insertion-ordered, so the entries list in the order evaluate puts them: get, set, action,
     * method, interpolate, coerce, convert.
     */
    private Map<String, Object> expressions = new LinkedHashMap<String, Object>();

    /**
     * Fills the map with a=1, b=2 and the set with x, y, z; both keep this insertion order when
     * iterated.
     */
    public HelpersBean() {
        map.put("a", 1);
        map.put("b", 2);
        set.add("x");
        set.add("y");
        set.add("z");
    }

    public Color[] getColors() {
        return Color.values();
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /** The labels of the select items of a select component, through Jsf.selectItems. */
    public String labels(UIComponent select) {
        List<String> labels = new ArrayList<String>();
        for (SelectItem item : Jsf.selectItems(FacesContext.getCurrentInstance(), select)) {
            labels.add(item.getLabel());
        }
        // List.toString joins the labels as [first, second].
        return labels.toString();
    }

    /** EntityConverterBean on an item of the example's database: id, entity of that id, a bad id, a non-entity. */
    public List<String> getEntity() {
        // Computed at most once per instance; later calls return the cached list.
        if (entity == null) {
            EntityManager entityManager = HibernateHelper.instance().getEntityManager();
            // The transaction spans the query, a possible persist and the converter calls, and the
            // commit at the end stores a newly persisted item.
            entityManager.getTransaction().begin();
            List<Item> items = entityManager.createQuery("select i from Item i order by i.id", Item.class).getResultList();
            // Takes the item with the lowest id, or null when the table is empty.
            Item item = items.isEmpty() ? null : items.get(0);
            // On an empty table, persists a new item named first so there is an id to convert.
            if (item == null) {
                item = new Item();
                item.setName("first");
                entityManager.persist(item);
            }
            EntityConverterBean converter = new EntityConverterBean();
            String id = converter.getId(Item.class, item);
            entity = new ArrayList<String>();
            entity.add("id " + id);
            // Compares by reference, so this prints true only when the converter hands back the
            // same instance as the item.
            entity.add("entity of that id is the item: " + (converter.getEntity(Item.class, id) == item));
            entity.add("entity of id 'x': " + converter.getEntity(Item.class, "x"));
            // The id of a String is expected to throw IllegalArgumentException; its message
            // becomes the last line. If no exception is thrown, no line is added.
            try {
                converter.getId(String.class, "x");
            } catch (IllegalArgumentException e) {
                entity.add("not an entity: " + e.getMessage());
            }
            entityManager.getTransaction().commit();
        }
        return entity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String greet(String who) {
        return "Hi " + who;
    }

    /**
     * Expressions from Java, run before the page renders (f:event preRenderView), not from a getter: an
     * expression evaluated while EL resolves a property would leave that resolution unresolved.
     */
    public void evaluate() throws NoSuchMethodException {
        FacesContext context = FacesContext.getCurrentInstance();
        expressions.put("get", Jsf.get("#{helpersBean.name}", String.class));
        Jsf.set("#{helpersBean.count}", Integer.class, 7);
        // The field is read directly after Jsf.set, so the entry shows 7 only when #{helpersBean}
        // resolved to this same instance.
        expressions.put("set", count);
        expressions.put("action", Jsf.action("#{helpersBean.greet}", String.class, "Bob"));
        // getMethod can throw NoSuchMethodException, which evaluate declares. The expression is
        // invoked with Cy, so greet yields Hi Cy.
        expressions.put("method", Jsf.createMethodExpression(HelpersBean.class.getMethod("greet", String.class))
                .invoke(context.getELContext(), new Object[] {"Cy"}));
        expressions.put("interpolate", Interpolator.interpolate("Hi #{helpersBean.name}, #{helpersBean.missing}"));
        // Coercing the string 41 and adding one stores 42.
        expressions.put("coerce", Jsf.coerce("41", Integer.class) + 1);
        // Code is annotated @Primitive, so it is converted the same way as the enum constant.
        expressions.put("convert", Jsf.convert(Color.RED) + " " + Jsf.convert(code));
    }

    public Map<String, Object> getExpressions() {
        return expressions;
    }

    /** The current component's title attribute, and its lang attribute, which it lacks. */
    public String getEval() {
        return Jsf.eval("title", String.class) + " " + Jsf.eval("lang", String.class, "none");
    }

    public Map<String, Integer> getMap() {
        return map;
    }

    public Set<String> getSet() {
        return set;
    }

    public Code getCode() {
        return code;
    }

    /** Parameters of the command that was clicked, by name, in order, and as references. */
    public void readParameters(ActionEvent event) {
        UIComponent command = event.getComponent();
        // Set before the try, so the parameter list is stored even when the map calls fail.
        parameters = String.valueOf(Jsf.getParameters(command));
        try {
            parameterMap = String.valueOf(Jsf.getParameterMap(command));
            references = String.valueOf(Jsf.getParameterMap(command, true));
        } catch (FacesException e) {
            // On a FacesException, the exception's message takes the map's place, and references
            // keeps its previous value, which is null on a new instance.
            parameterMap = e.getMessage();
        }
    }

    public String getParameters() {
        return parameters;
    }

    public String getParameterMap() {
        return parameterMap;
    }

    public String getReferences() {
        return references;
    }

    /** DebugUtils.sizeof of the map, and the length of its Java serialization. */
    public String getSizeof() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(map);
        // ObjectOutputStream buffers its output, so it must be closed before bytes.size() counts
        // everything written.
        out.close();
        // Gives both sizes as sizeof = serialized length.
        return DebugUtils.sizeof(map) + " = " + bytes.size();
    }

    public String getFlashClass() {
        // The name of the Flash implementation class of the running JSF.
        return FacesContext.getCurrentInstance().getExternalContext().getFlash().getClass().getName();
    }
}
