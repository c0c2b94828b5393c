package com.garvalin.mobilejet.bean;

import java.util.List;

/**
 * Storage operations for Search records, addressed by int id.
 */
public interface SQLOperate {

  void add(Search stu);// 添加

  void delete(int id);// 删除

  void updata(Search stu);// 更新

  List<Search> find();// 查找所有

  Search findById(int id);// 根据ID查找

}
