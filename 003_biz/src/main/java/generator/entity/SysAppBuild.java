package generator.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 应用构建
 */
@Data
@TableName("sys_app_build")
public class SysAppBuild implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 名称
     */
    @TableField("f_name")
    private String name;

    /**
     * 申请人id
     */
    @TableField("f_creatorid")
    private String creatorid;

    /**
     * 发布状态
     */
    @TableField("f_status")
    private Integer status;

    /**
     * 审核状态
     */
    @TableField("f_auditstatus")
    private Integer auditStatus;

    /**
     * 审核人
     */
    @TableField("f_auditor")
    private String auditor;

    /**
     * 审核意见
     */
    @TableField("f_identifyinfo")
    private String identifyInfo;

    /**
     * 创建时间
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
