package com.cyvorio.rc.commons.service;

public interface QuestionTypeProvider {
}
