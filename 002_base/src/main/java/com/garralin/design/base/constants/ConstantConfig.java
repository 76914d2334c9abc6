/*
 * Holds the string key names shared across modules as fields of a Spring component, so callers
 * inject the bean and read each key through the getter Lombok's @Data generates from the field
 * name as written, such as getKEY_APPLICATION_GUID. The fields are neither static nor final, and
 * @Data also generates setters, so a setter call changes the value that every holder of the same
 * bean instance sees.
 */
package com.garralin.design.base.constants;

import lombok.Data;
import org.springframework.stereotype.Component;

/**
 * 各模块共用的常量键名
 */
@Component
@Data
public class ConstantConfig {

    /**
     * Each field is initialised inline, so every new instance starts from these literals whatever
     * setters did to another instance.
     */
    private String ANALYSIS_ENGINE_SOURCE_REQUEST = "analysisEngineSourceRequest";

    private String KEY_DATA_EXTRACTION_URL = "dataExtractionUrl";

    private String KEY_APPLICATION_GUID = "ApplicationGUID";

    private String KEY_PROGRESS_CALLBACK = "progressCallback";

    private String KEY_STATUS_CALLBACK = "statusCallback";

    private String QUERY_JOB_LOGS_BY_IDS = "queryJobLogsByIds";

    private String QUERY_REGION_GROUP_TREE_URL = "queryRegionGroupTreeUrl";

    private String QUERY_REGION_BY_CODE = "queryRegionByCode";

    private String SUCCESS = "success";

    private String RUNNING = "running";

    private String QUERY_ALL_REGION_TREE_BY_GROUP = "queryAllRegionTreeByGroup";

    private String GET_DATA_EXTRACTION_BY_XZQ_URL = "getDataExtractionByXzqUrl";

    private String GET_DATA_EXTRACTION_URL = "getDataExtractionUrl";

    private String GET_DATA_EXACTION_DOWNLOAD_URL = "getDataExactionDownloadUrl";

    private String DEPARTMENT = "department";

    private String USERNAME = "userName";

    private String REGION = "region";

    private String UPLOAD_FILE_DIR = "uploadFile-dir";

    private String MINIO_CLIENT = "MinioClient";

    private String MINIO_ACCESS_KEY = "MINIO_ACCESS_KEY";

    private String MINIO_SECRET_KEY = "MINIO_SECRET_KEY";

    private String FILE_RESOURCE = "fileResource";

    /**
     * The value is the literal ok, not the field name, so checks through this getter compare
     * against ok.
     */
    private String AWS_STATUS = "ok";

    private String AWS_RESULT = "result";

    private String AWS_DATA = "data";

    private String AWS_USER_INFO = "userInfo";

    private String AWS_REGION_CODE = "regionCode";

    private String AWS_PERMISSION_IDS = "permissionIds";

    private String AWS_ROLES = "roles";

    private String AWS = "aws";

    private String UIS = "uis";

    private String AWS_DEPARTMENTS = "departments";

    private String AWS_COMPANYID = "allAppInfo";

    private String READ_MESSAGE = "read";

    private String UNREAD_MESSAGE = "unRead";

    private String DJFX_STAT_URL = "DjfxAndStat";

    private String AWS_VALIDATE = "validate";

    /**
     * Same literal as AWS_COMPANYID, so both getters return an identical key.
     */
    private String AWS_ALLAPPINFO = "allAppInfo";
}
