CREATE SCHEMA IF NOT EXISTS enc_test;
DROP TABLE IF EXISTS public.t_base_enc_test;
DROP TABLE IF EXISTS t_base_enc_test;
CREATE TABLE t_base_enc_test (f_id VARCHAR(32) PRIMARY KEY, f_name VARCHAR(64), f_tel VARCHAR(64));
INSERT INTO t_base_enc_test (f_id, f_name, f_tel) VALUES ('seed', 'Seed', '13800000000');
