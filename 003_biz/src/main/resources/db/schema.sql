-- Security 数据库结构 (PostgreSQL)：每个实体一张表，表名、列名与实体的 @TableName/@TableField 一致。
-- 启动时由 spring.sql.init 执行，可重复执行。

-- BimOrg
CREATE TABLE IF NOT EXISTS sys_bim_org (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_pid varchar(64),
    f_order integer
);

-- BimUser
CREATE TABLE IF NOT EXISTS sys_bim_user (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255)
);

-- BizManagerRange
CREATE TABLE IF NOT EXISTS sys_biz_manager_range (
    f_id varchar(64) PRIMARY KEY,
    f_userid varchar(64),
    f_manage_type integer,
    f_manage_value varchar(255)
);

-- NsSystemStyle
CREATE TABLE IF NOT EXISTS sys_ns_system_style (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_style text
);

-- SysApplication
CREATE TABLE IF NOT EXISTS sys_application (
    f_id varchar(64) PRIMARY KEY,
    f_appid varchar(64),
    f_name varchar(255),
    f_imgid varchar(64),
    f_sort integer,
    f_url text
);

-- SysApplicationGroup
CREATE TABLE IF NOT EXISTS sys_application_group (
    f_id varchar(64) PRIMARY KEY,
    f_appid varchar(64),
    f_groupid varchar(64)
);

-- SysFunction
CREATE TABLE IF NOT EXISTS sys_function (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_pid varchar(64),
    f_appid varchar(64),
    f_sort integer,
    f_key varchar(255),
    f_url text,
    f_params text,
    f_otherstyle text,
    f_urltype integer,
    f_open integer,
    f_nologin integer,
    f_linkonemap integer
);

-- SysFunctionServerRoutes
CREATE TABLE IF NOT EXISTS sys_function_server_routes (
    f_id varchar(64) PRIMARY KEY,
    f_functionid varchar(64),
    f_routename varchar(255),
    f_routekey varchar(255)
);

-- SysGroup
CREATE TABLE IF NOT EXISTS sys_group (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_type integer
);

-- SysImage
CREATE TABLE IF NOT EXISTS sys_image (
    f_id varchar(64) PRIMARY KEY,
    f_image bytea,
    f_objectid varchar(64),
    f_type integer
);

-- SysLogo
CREATE TABLE IF NOT EXISTS sys_logo (
    f_id varchar(64) PRIMARY KEY,
    f_systemkey varchar(255),
    f_imgid varchar(64)
);

-- SysMenu
CREATE TABLE IF NOT EXISTS sys_menu (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_describe text,
    f_url text,
    f_key varchar(255),
    f_imgurl text,
    f_pid varchar(64),
    f_sort integer,
    f_isleaf integer,
    f_functionid varchar(64),
    f_type integer,
    f_systemid varchar(64),
    f_level integer,
    f_isdefault integer,
    f_iscache integer,
    f_funtype integer,
    f_imageid varchar(64),
    f_group integer,
    f_open integer,
    f_otherstyle text,
    f_icon varchar(255),
    f_activeicon varchar(255),
    f_iconcolor varchar(255),
    f_activecolor varchar(255),
    f_iconsite varchar(255),
    f_params text
);

-- SysNsSystem
CREATE TABLE IF NOT EXISTS sys_system_ns (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_key varchar(255),
    f_state integer,
    f_imgurl text,
    f_describe text,
    f_sort integer,
    f_url text,
    f_styleid varchar(64),
    f_appsercet varchar(255),
    f_appkey varchar(255),
    f_logintype varchar(255),
    f_updatetime timestamp,
    f_logid varchar(64),
    f_bgid varchar(64),
    f_shownav integer,
    f_showmenu integer,
    f_showuser integer,
    f_icon varchar(255),
    f_groupid varchar(64),
    f_showhomeback integer,
    f_homelink text,
    f_hidelogo integer,
    f_showexit integer,
    f_exitlink text,
    f_params text
);

-- SysOplog
CREATE TABLE IF NOT EXISTS sys_oplog (
    f_id varchar(64) PRIMARY KEY,
    f_userid varchar(64),
    f_name varchar(255),
    f_detail text,
    f_optype varchar(255),
    f_systemid varchar(64),
    f_ip varchar(64),
    f_createtime timestamp
);
ALTER TABLE sys_oplog ADD COLUMN IF NOT EXISTS f_ip varchar(64);

-- SysOplogBackup
CREATE TABLE IF NOT EXISTS sys_oplog_backup (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_date timestamp,
    f_path text,
    f_createtime timestamp
);

-- SysOrganization
CREATE TABLE IF NOT EXISTS sys_organization (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_aname varchar(255),
    f_allname text,
    f_pid varchar(64),
    f_parents text,
    f_level integer,
    f_order integer,
    f_desc text,
    f_dwlx varchar(255),
    f_source varchar(255)
);

-- SysPermission
CREATE TABLE IF NOT EXISTS sys_permission (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_createtime timestamp
);

-- SysPermissionFunction
CREATE TABLE IF NOT EXISTS sys_permission_function (
    f_id varchar(64) PRIMARY KEY,
    f_permissionid varchar(64),
    f_funcid varchar(64)
);

-- SysPermissionGroup
CREATE TABLE IF NOT EXISTS sys_permission_group (
    f_id varchar(64) PRIMARY KEY,
    f_permissionid varchar(64),
    f_groupid varchar(64)
);

-- SysPermissionMenu
CREATE TABLE IF NOT EXISTS sys_permission_menu (
    f_id varchar(64) PRIMARY KEY,
    f_permissionid varchar(64),
    f_menuid varchar(64)
);

-- SysPermissionSubfunction
CREATE TABLE IF NOT EXISTS sys_permission_menu_subfunction (
    f_id varchar(64) PRIMARY KEY,
    f_funid varchar(64),
    f_permisionid varchar(64),
    f_menuid varchar(64)
);

-- SysPermissonApplication
CREATE TABLE IF NOT EXISTS sys_permission_application (
    f_id varchar(64) PRIMARY KEY,
    f_permissionid varchar(64),
    f_applicationid varchar(64)
);

-- SysPermissonSystem
CREATE TABLE IF NOT EXISTS sys_permission_system (
    f_id varchar(64) PRIMARY KEY,
    f_permissionid varchar(64),
    f_systemid varchar(64)
);

-- SysRegion
CREATE TABLE IF NOT EXISTS sys_region (
    f_id varchar(64) PRIMARY KEY,
    f_code varchar(255),
    f_regioncode varchar(255),
    f_name varchar(255),
    f_pcode varchar(255),
    f_level integer
);

-- SysRole
CREATE TABLE IF NOT EXISTS sys_role (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_pid varchar(64),
    f_parents text,
    f_allname text,
    f_level integer,
    f_sort integer,
    f_type integer,
    f_creatorid varchar(64),
    f_createtime timestamp,
    f_bz text
);

-- SysRoleApplication
CREATE TABLE IF NOT EXISTS sys_role_application (
    f_id varchar(64) PRIMARY KEY,
    f_roleid varchar(64),
    f_appid varchar(64),
    f_apptype integer
);

-- SysRoleMenu
CREATE TABLE IF NOT EXISTS sys_role_menu (
    f_id varchar(64) PRIMARY KEY,
    f_roleid varchar(64),
    f_menuid varchar(64)
);

-- SysRolePermission
CREATE TABLE IF NOT EXISTS sys_role_permission (
    f_id varchar(64) PRIMARY KEY,
    f_roleid varchar(64),
    f_permissionid varchar(64)
);

-- SysSubFunction
CREATE TABLE IF NOT EXISTS sys_sub_function (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_groupid varchar(64),
    f_sort integer,
    f_createtime timestamp,
    f_updatetime timestamp
);

-- SysSubFunctionGroup
CREATE TABLE IF NOT EXISTS sys_sub_function_group (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_sort integer,
    f_createtime timestamp,
    f_updatetime timestamp
);

-- SysUser
CREATE TABLE IF NOT EXISTS sys_user (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_accout varchar(255),
    f_aname varchar(255),
    f_tel varchar(255),
    f_worktel varchar(255),
    f_email varchar(255),
    f_bh varchar(255),
    f_zhiwu varchar(255),
    f_ganwei varchar(255),
    f_zhiji varchar(255),
    f_zhicheng varchar(255),
    f_worktype varchar(255),
    f_address varchar(255),
    f_params text,
    f_sex integer,
    f_status smallint,
    f_type integer,
    f_catalog integer,
    f_createtime timestamp,
    f_updatetime timestamp,
    f_imgid varchar(64),
    f_source varchar(255),
    f_certificatecode varchar(255)
);

-- SysUserApplication
CREATE TABLE IF NOT EXISTS sys_user_application (
    f_id varchar(64) PRIMARY KEY,
    f_userid varchar(64),
    f_appid varchar(64),
    f_apptype integer,
    f_type integer
);

-- SysUserLimit
CREATE TABLE IF NOT EXISTS sys_user_limit (
    f_id varchar(64) PRIMARY KEY,
    f_userid varchar(64),
    f_moduletype varchar(255),
    f_startdate timestamp,
    f_enddate timestamp
);

-- SysUserOrganization
CREATE TABLE IF NOT EXISTS sys_user_organization (
    f_id varchar(64) PRIMARY KEY,
    f_userid varchar(64),
    f_orgid varchar(64)
);

-- SysUserRegion
CREATE TABLE IF NOT EXISTS sys_user_region (
    f_id varchar(64) PRIMARY KEY,
    f_userid varchar(64),
    f_regioncode varchar(255)
);

-- SysUserRegister
CREATE TABLE IF NOT EXISTS sys_user_register (
    f_id varchar(64) PRIMARY KEY,
    f_account varchar(255),
    f_name varchar(255),
    f_tel varchar(255),
    f_status integer,
    f_auditstatus integer,
    f_auditor text,
    f_createtime timestamp
);

-- SysUserRole
CREATE TABLE IF NOT EXISTS sys_user_role (
    f_id varchar(64) PRIMARY KEY,
    f_userid varchar(64),
    f_roleid varchar(64)
);

-- SysUserSecurity
CREATE TABLE IF NOT EXISTS sys_user_security (
    f_id varchar(64) PRIMARY KEY,
    f_password varchar(255),
    f_lock integer
);

-- SysXzqRegion
CREATE TABLE IF NOT EXISTS sys_xzq_region (
    f_id varchar(64) PRIMARY KEY,
    f_code varchar(255),
    f_name varchar(255),
    f_pcode varchar(255),
    f_level integer
);

-- SysAppBuild
CREATE TABLE IF NOT EXISTS sys_app_build (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_creatorid varchar(64),
    f_status integer,
    f_auditstatus integer,
    f_auditor text,
    f_identifyinfo text,
    f_createtime timestamp
);
