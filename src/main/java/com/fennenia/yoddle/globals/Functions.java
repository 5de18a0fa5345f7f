package com.fennenia.yoddle.globals;

import com.fennenia.yoddle.models.LocalContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** App-wide helper functions. */
public class Functions {

    /** Sorts the list in place by name, ignoring case. */
    public static void SortLocalContactArrayByName(ArrayList<LocalContact> list) {
        Collections.sort(list, new Comparator<LocalContact>() {
            @Override
            public int compare(LocalContact a, LocalContact b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }
}
