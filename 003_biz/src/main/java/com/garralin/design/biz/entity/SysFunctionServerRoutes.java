/*
 * Maps one sys_function_server_routes row, tying a function id to a route name and key. Lombok's
 * @Data provides the accessors MyBatis-Plus uses to fill and read it.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@Data
@TableName("sys_function_server_routes")
public class SysFunctionServerRoutes implements Serializable {

    /**
     * If left null, the id is generated by MyBatis-Plus on insert.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_functionid")
    private String functionid;

    @TableField("f_routename")
    private String routename;

    @TableField("f_routekey")
    private String routekey;


    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
