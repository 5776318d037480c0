/*
 * Holder that pairs one category with its list of cards; the constructor stores both references as
 * given in public, mutable fields.
 */
package com.bralefen.main.exploretag;

import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.topic.model.category.CategoryBean;

import java.util.List;

public class CategoryBeanWithCard {
    public CategoryBean category;
    public List<CardInfo> cards;

    public CategoryBeanWithCard(CategoryBean category, List<CardInfo> cards) {
        this.category = category;
        this.cards = cards;
    }

}
