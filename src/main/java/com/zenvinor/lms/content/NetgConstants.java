package com.zenvinor.lms.content;

/** NetgConstants.
 *
 */
public interface NetgConstants
{
    ///////////////////////////////////////////////////////////////////////////
    // .config files properties                                              //
    ///////////////////////////////////////////////////////////////////////////

        /** property nls_start_handler. */
    public static final String NLS_START_HANDLER = "nls_start_handler";

        /** property nls_report_handler. */
    public static final String NLS_REPORT_HANDLER = "nls_report_handler";

        /** property nls_summarize_handler. */
    public static final String NLS_SUMMARIZE_HANDLER = "nls_summarize_handler";

        /** property nls_result_handler. */
    public static final String NLS_RESULT_HANDLER = "nls_result_handler";

        /** property nls_summary_template. */
    public static final String NLS_SUMMARY_TEMPLATE = "nls_summary_template";

        /** property knet_start_handler. */
    public static final String KNET_START_HANDLER = "knet_start_handler";

        /** property knet_report_handler. */
    public static final String KNET_REPORT_HANDLER = "knet_report_handler";

        /** property knet_summarize_handler. */
    public static final String KNET_SUMMARIZE_HANDLER = "knet_summarize_handler";

        /** property knet_result_handler. */
    public static final String KNET_RESULT_HANDLER = "knet_result_handler";

        /** property knet_summary_template. */
    public static final String KNET_SUMMARY_TEMPLATE = "knet_summary_template";

        /** property knet_course_id_prefix. */
    public static final String KNET_COURSE_ID_PREFIX = "knet_course_id_prefix";

        /** property knet_course_id_suffix. */
    public static final String KNET_COURSE_ID_SUFFIX = "knet_course_id_suffix";

        /** property nls_course_id_prefix. */
    public static final String NLS_COURSE_ID_PREFIX = "nls_course_id_prefix";

        /** property nls_course_id_suffix. */
    public static final String NLS_COURSE_ID_SUFFIX = "nls_course_id_suffix";

    ///////////////////////////////////////////////////////////////////////////
    // Comman line arguments                                                 //
    ///////////////////////////////////////////////////////////////////////////

        /** property knet_content_server_folder_path. */
    public static final String KNET_CONTENT_SERVER_FOLDER_PATH = "knet_content_server_folder_path";

        /** property nls_content_server_folder_path. */
    public static final String NLS_CONTENT_SERVER_FOLDER_PATH = "nls_content_server_folder_path";

        /** property knet_parameter_string. */
    public static final String KNET_PARAMETER_STRING = "knet_parameter_string";

        /** property nls_parameter_string. */
    public static final String NLS_PARAMETER_STRING = "nls_parameter_string";

        /** property knet_download_type. */
    public static final String KNET_DOWNLOAD_TYPE = "knet_download_type";

        /** property nls_download_type. */
    public static final String NLS_DOWNLOAD_TYPE = "nls_download_type";

    // netg folder path
        /** netg properties folder name. */
    public static final String NETG_PROPERTIES_FOLDER = "/Properties";

        /** netg metadata folder name. */
    public static final String NETG_METADATA_FOLDER = "/Metadata";

        /** netg metadata post test file path. */
    public static final String KNET_POST_TEST_FILE = "/data/posttest.txt";

        /** netg metadata pre test file path. */
    public static final String KNET_PRE_TEST_FILE = "/data/pretest.txt";

        /** questions key. */
    public static final String KNET_QUESTIONS = "questions";

        /** metadata version filename. */
    public static final String KNET_VERSION_FILE = "version.txt";

        /** prefix for Netg product IDs. */
    public static final String KNET_PREFIX_ID = "KN000";

        /** AICC. */
    public static final String KNET_AICC = "AICC";

        /** slashes. */
    public static final String SLASH = "/";

        /** file name. */
    public static final String FILE_NAME = "file_name";

    // tags
        /** AICC. */
    public static final String AICC = "AICC";

        /** output. */
    public static final String OUT_PUT = "-output";

        /** metadata. */
    public static final String METADATA_FILE = "-metadata";

        /** LL. */
    public static final String LL = "-LL";

    // command line arguments options
        /** single mode. */
    public static final String SINGLE_MODE = "-s";

        /** batch mode. */
    public static final String BATCH_MODE = "-b";

        /** KNET vendor assigned id. */
   public static final String KNET_VENDOR_ASSIGNED_ID = "j_unit_";
        /** NLS vendor assigned id. */
    public static final String NLS_VENDOR_ASSIGNED_ID = "j_lesson_";

    // csf keywords
        /** CSF course. */
    public static final String AICC_CRS_COURSE = "course";

        /** CSF course ID. */
    public static final String AICC_CRS_COURSE_ID = "course_id";

        /** CSF course title. */
    public static final String AICC_CRS_COURSE_TITLE = "course_title";

        /** CSF course description. */
    public static final String AICC_CRS_DESCRIPTION = "course_description";

    // global error levels / counters
        /** level zero. */
    public static final int LEVEL_SUCCESS = 0;

        /** level one. */
    public static final int LEVEL_ERROR   = 1;

        /** level two. */
    public static final int LEVEL_WARNING = 2;

    // string prefixes for console output / error log
        /** Error. */
    public static final String ERROR = "Error: ";
        /** Normal. */
    public static final String NORMAL = "Normal: ";
        /** Warning. */
    public static final String WARNING = "Warning: ";

        /** config. */
    public static final String APP_CONFIG = "config";
        /** logs. */
    public static final String APP_LOG = "logs";

        /** default language code. */
    public static final String DEFAULT_LANGUAGE = "enUS";

        /** KNET Objectives column name in csv file. */
    public static final String CSV_OBJECTIVES = "objectives";

        /** NLS Audience column name in csv file. */
    public static final String CSV_AUDIENCE = "audience";

        /** NLS EstimatedDuration column name in csv file. */
    public static final String CSV_NLS_DURATION = "estimatedduration";

        /** KNET Duration column name in csv file. */
    public static final String CSV_KNET_DURATION = "duration";

        /** NLS External Product Code column name in csv file. */
    public static final String CSV_EXTERNAL_PRODUCT_CODE = "externalproductcode";

        /** NLS Product Code column name in csv file. */
    public static final String CSV_PRODUCT_CODE = "productcode";

        /** description column name in csv file. */
    public static final String CSV_DESCRIPTION = "description";

        /** title column name in csv file. */
    public static final String CSV_TITLE = "title";

        /** productname column name in csv file. */
    public static final String CSV_PRODUCTION_NAME = "productname";

        /** Language column name in csv file. */
    public static final String CSV_LANGUAGE = "language";

        /** Product id column name in csv file. */
    public static final String CSV_PRODUCTION_ID = "productid";

        /** Line column name in csv file. */
    public static final String CSV_RECORD_NO = "line";

        /** File column name in csv file. */
    public static final String CSV_FILE_NAME = "file";

        /** KNET ContentVersion column name in csv file. */
    public static final String CSV_KN_CONTENT_VERSION = "productversion";

        /** NLS Content version column name in csv file. */
    public static final String CSV_NLS_CONTENT_VERSION = "releasenbr";

        /** common content version name in csv file. */
    public static final String CSV_CONTENT_VERSION = "contentVersion";

        /** prerequesites column name in csv file. */
    public static final String CSV_PREREQUISITES = "prerequisites";

        /** PMDB. */
    public static final String PMDB = "pmdb";

        /** default course title. */
    public static final String DEFAULT_TITLE = "Not Specified";

        /** Unicode. */
    public static final long FILE_UNICODE = 0xFFFE;

        /** UTF-8. */
    public static final long FILE_UTF8 = 0xEF_BB_BF;

        /** BigUnicode. */
    public static final long FILE_BIGUNICODE = 0xFEFF;

    // UTF Encoding strings

        /** NLS csv file charset UTF-8. */
    public static final String CHARSET_UTF8 = "UTF-8";

        /** NLS csv file charset UNICODE. */
    public static final String CHARSET_UNICODE = "UNICODE";

        /** NLS csv file charset UTF-16BE. */
    public static final String CHARSET_UTF16 = "UTF-16BE";

        /** NLS csv file charset US-ASCII. */
    public static final String CHARSET_ASCII = "US-ASCII";

        /** line separator (CR LF). */
    public static final String CRTF = "\r\n";
}
