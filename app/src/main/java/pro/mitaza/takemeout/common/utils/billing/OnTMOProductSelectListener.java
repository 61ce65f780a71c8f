/*
 * Callback that receives one TMOProduct through onProductSelected.
 */
package pro.mitaza.takemeout.common.utils.billing;

import pro.mitaza.takemeout.common.model.TMOProduct;

public interface OnTMOProductSelectListener {
    void onProductSelected(TMOProduct product);
}
