/*
 * Holds an in-memory cart item count in a single lazily created instance; callers set it, step it
 * up or down, or zero it, with no bounds check.
 */
package com.jalnolio.c.manager;

public class CartManager {


    private static CartManager INSTANCE;

    public static CartManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new CartManager();
        return INSTANCE;
    }

    /**
     * 购物车数量
     */
    private int mCartNum = 0;

    public void setCartNum(int pCartNum) {
        mCartNum = pCartNum;
    }

    public int getCartNum() {
        return mCartNum;
    }

    public void delCartNum(){
        mCartNum--;
    }

    public void addCartNum(){
        mCartNum++;
    }

    public void reset() {
        mCartNum = 0;
    }

}
