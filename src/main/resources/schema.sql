-- 监控对象与其 T808 终端；simcard_number 为终端手机号（不带前导 0），auth_code 为鉴权码
CREATE TABLE IF NOT EXISTS t808_monitor (
    monitor_id VARCHAR(64) NOT NULL PRIMARY KEY,
    monitor_name VARCHAR(64) NOT NULL,
    plate_color INT NOT NULL DEFAULT 2,
    monitor_type INT NOT NULL DEFAULT 0,
    trans_type VARCHAR(16),
    vechicle_type_code VARCHAR(16),
    device_id VARCHAR(64) NOT NULL UNIQUE,
    device_number VARCHAR(64) NOT NULL,
    simcard_number VARCHAR(20) NOT NULL UNIQUE,
    device_type INT NOT NULL DEFAULT 2013,
    vender_name VARCHAR(64),
    type VARCHAR(64),
    audio_code INT,
    auth_code VARCHAR(64),
    KEY idx_monitor_name (monitor_name, plate_color)
);

-- T809 上级平台设置(T809PlatformParam)
CREATE TABLE IF NOT EXISTS t809_platform (
    id               VARCHAR(64)  NOT NULL PRIMARY KEY,
    ip               VARCHAR(64)  NOT NULL,
    port             INT          NOT NULL,
    ip_branch        VARCHAR(255) NOT NULL DEFAULT '',
    center_id        INT          NOT NULL,
    user_name        VARCHAR(32)  NOT NULL DEFAULT '0',
    password         VARCHAR(32)  NOT NULL DEFAULT '',
    platform_id      VARCHAR(32)  NOT NULL DEFAULT '',
    m                BIGINT       NOT NULL DEFAULT 0,
    ia               BIGINT       NOT NULL DEFAULT 0,
    ic               BIGINT       NOT NULL DEFAULT 0,
    verify_code      INT          NOT NULL DEFAULT 0,
    authorize_code1  VARCHAR(64)  NOT NULL DEFAULT '',
    zone_description VARCHAR(64)  NOT NULL DEFAULT '',
    protocol_type    INT          NOT NULL DEFAULT 0,
    server_status    INT          NOT NULL DEFAULT 1,
    main_client      INT          NOT NULL DEFAULT 1,
    main_status      INT          NOT NULL DEFAULT 0,
    branch_status    INT          NOT NULL DEFAULT 0
);

-- 平台订阅的终端(simcard_number 为终端标识)
CREATE TABLE IF NOT EXISTS t809_platform_vehicle (
    setting_id     VARCHAR(64) NOT NULL,
    simcard_number VARCHAR(32) NOT NULL,
    PRIMARY KEY (setting_id, simcard_number)
);
