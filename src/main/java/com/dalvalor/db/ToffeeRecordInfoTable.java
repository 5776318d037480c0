package com.dalvalor.db;

import com.qihoo.persistence.AbsTable;

//保存录制过程中，产生的音频等信息
public class ToffeeRecordInfoTable extends AbsTable<ToffeeRecordInfo> {
}
