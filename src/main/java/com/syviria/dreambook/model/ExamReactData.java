package com.syviria.dreambook.model;

/**
 * PK 答题结束后交给结果页(React)的数据, 由 ReactParamBuilder 拼成参数
 */
public class ExamReactData {
}
