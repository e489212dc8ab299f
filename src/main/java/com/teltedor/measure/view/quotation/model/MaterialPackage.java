/*
 * Serializable list of MaterialModel entries paired with a sync_flag string.
 */
package com.teltedor.measure.view.quotation.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MaterialPackage implements Serializable {

    public ArrayList<MaterialModel> material;
    public String sync_flag;
}
