package com.apptimize;

import java.util.List;

public interface ItemListProvider {
    List<Condition2> getItems();

    List<Condition2> getPendingItems();
}
