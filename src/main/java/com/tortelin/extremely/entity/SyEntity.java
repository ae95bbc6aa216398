/*
 * Gson target for the home screen. Its data carries ban_list, banner entries that hold only an
 * image url, and flag_list, the recommended courses. FlagListEntity adds nothing to the course
 * row, so flag_list rows have the same fields and getters as ClassEntity rows.
 */
package com.tortelin.extremely.entity;

import com.tortelin.extremely.base.BaseEntity;

import java.util.List;

/**
 * 首页数据（welcome）：轮播图 ban_list 与推荐课程 flag_list
 */
public class SyEntity extends BaseEntity {

    /**
     * data : {"ban_list":[{"imgurl":""}],"flag_list":[{"pro_id":"1","title":"","intro":"","click":"0","whenlong":"","free":"0","hot":"0","flag":"0","imgurl":""}]}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Null when the key is absent; an empty array gives an empty list.
         */
        private List<BanListEntity> ban_list;
        /**
         * Declared with the subclass type so Gson builds FlagListEntity objects, which still pass
         * wherever a ClassEntity row is expected.
         */
        private List<FlagListEntity> flag_list;

        public List<BanListEntity> getBan_list() {
            return ban_list;
        }

        public List<FlagListEntity> getFlag_list() {
            return flag_list;
        }

        /**
         * Holds only the banner image address.
         */
        public static class BanListEntity {
            private String imgurl;

            public String getImgurl() {
                return imgurl;
            }
        }

        /**
         * 推荐课程，与课程列表的条目同形
         */
        public static class FlagListEntity extends ClassEntity.DataEntity.ListEntity {
        }
    }
}
