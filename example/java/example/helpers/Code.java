package example.helpers;

import java.io.Serializable;

import com.talvetec.util.bean.Primitive;

/** A type shown as one value: Jsf.primitive is true for it. */
@Primitive
public class Code implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    public Code(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
