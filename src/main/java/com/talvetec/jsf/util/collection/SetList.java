package com.talvetec.jsf.util.collection;

import java.util.ArrayList;
import java.util.Set;

/**
 * List of the elements of a Set, in the order of the Set.
 *
 * @param <E> element type
 */
public class SetList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public SetList(Set<E> set) {
        super(set);
    }

}
