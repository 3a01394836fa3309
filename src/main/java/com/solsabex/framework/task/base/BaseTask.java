package com.solsabex.framework.task.base;

public class BaseTask {
}
