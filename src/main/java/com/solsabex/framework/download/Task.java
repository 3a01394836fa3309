package com.solsabex.framework.download;

public class Task {
}
