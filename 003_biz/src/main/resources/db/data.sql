-- 首次启动所需的初始数据，可重复执行(已存在的行不会被修改)。
-- 超级管理员(catalog 1)：账号 admin，密码 Admin@123；
-- sys_user_security.f_password 保存密码的 MD5(32位小写十六进制)，登录时与之比较。
INSERT INTO sys_user (f_id, f_name, f_accout, f_aname, f_status, f_type, f_catalog, f_createtime, f_updatetime)
VALUES ('1', 'admin', 'admin', '超级管理员', 1, 0, 1, now(), now())
ON CONFLICT (f_id) DO NOTHING;

INSERT INTO sys_user_security (f_id, f_password, f_lock)
VALUES ('1', md5('Admin@123'), 0)
ON CONFLICT (f_id) DO NOTHING;

-- 本系统作为单点登录接入应用(sso.app.id / sso.app.secret)
INSERT INTO sys_system_ns (f_id, f_name, f_key, f_state, f_appkey, f_appsercet, f_sort)
VALUES ('1', '统一身份认证', 'security', 1, 'security', 'security-secret', 1)
ON CONFLICT (f_id) DO NOTHING;
