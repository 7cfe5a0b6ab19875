-- 电梯监控面板读取的三张表，只含两个ShowElevDao用到的列
CREATE TABLE op_elevinfo (
    gsmno     VARCHAR2(32) PRIMARY KEY,
    elevname  VARCHAR2(100),
    region    VARCHAR2(32),
    isvideo   VARCHAR2(1)
);

CREATE TABLE op_realtimedata (
    id         VARCHAR2(32),
    gsmno      VARCHAR2(32),
    anqq       VARCHAR2(1),
    guanr      VARCHAR2(1),
    chongd     VARCHAR2(1),
    dund       VARCHAR2(1),
    chaosu     VARCHAR2(1),
    nowfloor   VARCHAR2(8),
    direction  VARCHAR2(1),
    by6        VARCHAR2(1),
    totfloor   VARCHAR2(8)
);

CREATE TABLE op_zjerrorinfo (
    id      VARCHAR2(32),
    gsmno   VARCHAR2(32),
    isjy    VARCHAR2(1),
    edate   DATE,
    anqq    VARCHAR2(1),
    guanr   VARCHAR2(1),
    chongd  VARCHAR2(1),
    dund    VARCHAR2(1),
    chaosu  VARCHAR2(1),
    tingd   VARCHAR2(1)
);
