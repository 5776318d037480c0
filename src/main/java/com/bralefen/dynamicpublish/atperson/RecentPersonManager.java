/*
 * Keeps a per-user list of recently picked contacts in the person database. Saves go through a
 * replace keyed by uid. Reads return the current user's five newest rows. Pruning deletes every
 * other row of that user.
 */
package com.bralefen.dynamicpublish.atperson;

import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

/**
 * 常用联系manager
 */

public class RecentPersonManager {

    public static List<PersonBean> getRecentPersons() {
        PersonDbManager dbManager = PersonDbManager.getInstance();
        Selector selector = Selector.from(PersonBean.class);
        selector.where(WhereBuilder.create("author_id", "=", UserUtilsLite.getUid()));
        // true means descending, so the newest time comes first, matching the "order by time desc"
        // in clearOldRecords.
        selector.orderBy("time", true);
        selector.limit(5);
        return dbManager.query(selector);
    }

    public static void saveRecentPerson(PersonBean personBean) {
        //保存常用联系人
        PersonDbManager.getInstance().save(personBean);
    }

    public static void clearOldRecords() {
        //当前用户只保留最近5条记录，其余的都删除
        String uid = UserUtilsLite.getUid();
        // The subquery uses the same owner filter, order and limit 5 as getRecentPersons, so the
        // rows kept are exactly the ones it returns.
        PersonDbManager.getInstance().execSql("delete from PersonBean where author_id='" + uid + "' and uid not in (select uid from PersonBean where author_id='"+ uid + "' order by time desc limit 5)");
    }

}
