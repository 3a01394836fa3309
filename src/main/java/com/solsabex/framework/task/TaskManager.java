package com.solsabex.framework.task;

public class TaskManager {
}
