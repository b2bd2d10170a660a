/*
 * Pairs one parent string with a list of child strings; SetChild stores the list reference as
 * passed.
 */
package com.fenlerix.android.bean;

import java.util.List;

public class EmailAddress {
    private List<String> child;

    private String parent;


    public void SetParet(String str){
        parent=str;
    }

    public void SetChild(List<String> childlist){
        child=childlist;
    }

    public String GetParent(){
        return parent;
    }
    public List<String> GetChild(){
        return child;
    }
}
