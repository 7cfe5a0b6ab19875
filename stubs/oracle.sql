-- Oracle替身(H2, MODE=Oracle)：补上给定SQL调用而H2没有的两个Oracle内置函数

-- ORDER BY中的dbms_random.random：H2把SCHEMA.NAME解析为常量，并列时保持H2原有顺序
CREATE SCHEMA dbms_random;
CREATE CONSTANT dbms_random.random VALUE 0;

-- To_number：把文本解析为数值，MAX(To_number(z.id))按数值比较
CREATE ALIAS TO_NUMBER AS $$
java.math.BigDecimal toNumber(String text) {
    return text == null ? null : new java.math.BigDecimal(text.trim());
}
$$;
