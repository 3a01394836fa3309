/*
 * Copies the fields of a Question bean into the data holders of the question views, one static
 * method per view type, with no shared state. Each method allocates a fresh result and fresh
 * lists, copies scalar fields, then walks options, answers or rightAnswers into view-specific
 * items in source order. A null source list leaves an empty target list. Field pairings differ per
 * view, for example BlankAnswer.choice becomes text, id, label or hint depending on the target, so
 * each mapping must be changed on its own.
 */
package com.cyvorio.rc.modules.util;

import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.base.bean.question.QuestionNode;
import com.cyvorio.rc.base.bean.question.QuestionOption;
import com.cyvorio.rc.commons.player.question.ArrangeAnswerView;
import com.cyvorio.rc.commons.player.question.ChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.ConnectLineView;
import com.cyvorio.rc.commons.player.question.FillBlankQuestionView;
import com.cyvorio.rc.commons.player.question.QuestionSolveView;
import com.cyvorio.rc.commons.player.question.ReadingArticleView;
import com.cyvorio.rc.commons.player.question.SentenceBlankView;
import com.cyvorio.rc.commons.player.question.TagSelectView;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.player.question.WordBlankView;

import java.util.ArrayList;

/**
 * 把题目Bean转换成各题型控件所需的数据
 */
public class BeanConverter {

    /**
     * Reading passage summary: blankCount is the number of sub-questions, so subQuestions must not
     * be null; readingSummary goes to bgUrl and the passage text (question) goes to content.
     */
    public static ReadingArticleView.ArticleData toPlayerSummary(Question data) {
        ReadingArticleView.ArticleData ret = new ReadingArticleView.ArticleData();
        ret.blankCount = data.subQuestions.size();
        ret.title = data.readingTitle;
        ret.labelType = data.readingTag;
        ret.bgUrl = data.readingSummary;
        ret.imageUrl = data.readingPicture;
        ret.index = data.readingIndex;
        ret.content = data.question;
        return ret;
    }

    /**
     * Arrangement question: each QuestionOption becomes an ArrangeOption, with code as answer,
     * item as label, packageId as tip, type as index and isRight as extra.
     */
    public static ArrangeAnswerView.ArrangeQuestion toChapterInfo(Question data) {
        ArrangeAnswerView.ArrangeQuestion ret = new ArrangeAnswerView.ArrangeQuestion();
        ret.title = data.question;
        ret.options = new ArrayList<ArrangeAnswerView.ArrangeOption>();
        if (data.options != null) {
            for (int i = 0; i < data.options.size(); i++) {
                QuestionOption option = data.options.get(i);
                ArrangeAnswerView.ArrangeOption arrangeOption = new ArrangeAnswerView.ArrangeOption();
                arrangeOption.answer = option.code;
                arrangeOption.label = option.item;
                arrangeOption.tip = option.packageId;
                arrangeOption.index = option.type;
                arrangeOption.extra = option.isRight;
                ret.options.add(arrangeOption);
            }
        }
        // rightAnswer is copied as one value, independent of the option list.
        ret.prompt = data.rightAnswer;
        return ret;
    }

    /**
     * Choice question: its options come from rightAnswers, not from options, each keeping blankId,
     * choice and content while combine is dropped. A question with three rightAnswers and five
     * options yields three ChoiceOptions.
     */
    public static ChoiceQuestionView.ChoiceQuestionData toGroupInfo(Question data) {
        ChoiceQuestionView.ChoiceQuestionData ret = new ChoiceQuestionView.ChoiceQuestionData();
        ret.content = data.question;
        ret.options = new ArrayList<>();
        if (data.rightAnswers != null) {
            for (int i = 0; i < data.rightAnswers.size(); i++) {
                BlankAnswer blank = data.rightAnswers.get(i);
                ChoiceQuestionView.ChoiceOption option = new ChoiceQuestionView.ChoiceOption();
                option.id = blank.blankId;
                option.choice = blank.choice;
                option.text = blank.content;
                ret.options.add(option);
            }
        }
        return ret;
    }

    /**
     * Connect-line question: one ConnectItem per rightAnswers entry, where choice becomes text and
     * combine becomes extra.
     */
    public static ConnectLineView.ConnectData toFolderInfo(Question data) {
        ConnectLineView.ConnectData ret = new ConnectLineView.ConnectData();
        ret.title = data.question;
        ret.blanks = new ArrayList<>();
        if (data.rightAnswers != null) {
            for (int i = 0; i < data.rightAnswers.size(); i++) {
                BlankAnswer blank = data.rightAnswers.get(i);
                ConnectLineView.ConnectItem item = new ConnectLineView.ConnectItem();
                item.id = blank.blankId;
                item.text = blank.choice;
                item.extra = blank.combine;
                item.content = blank.content;
                ret.blanks.add(item);
            }
        }
        return ret;
    }

    /**
     * Word-blank question: choice becomes the answer id and combine becomes the hint, while
     * blankId stays blankId, one WordBlankAnswer per rightAnswers entry.
     */
    public static WordBlankView.WordBlankQuestionData toLayerInfo(Question data) {
        WordBlankView.WordBlankQuestionData ret = new WordBlankView.WordBlankQuestionData();
        ret.content = data.question;
        ret.answers = new ArrayList<>();
        if (data.rightAnswers != null) {
            for (int i = 0; i < data.rightAnswers.size(); i++) {
                BlankAnswer blank = data.rightAnswers.get(i);
                WordBlankView.WordBlankAnswer answer = new WordBlankView.WordBlankAnswer();
                answer.blankId = blank.blankId;
                answer.id = blank.choice;
                answer.hint = blank.combine;
                answer.answerText = blank.content;
                ret.answers.add(answer);
            }
        }
        return ret;
    }
    /**
     * Tag-select question fills three lists from three sources: options into options, answers into
     * answers, and rightAnswers into blanks. The last two use the same TagSelectView.BlankAnswer
     * mapping, and each list is empty, not null, when its source is null.
     */
    public static TagSelectView.SelectData toReviewInfo(Question data) {
        TagSelectView.SelectData ret = new TagSelectView.SelectData();
        ret.options = new ArrayList<>();
        if (data.options != null) {
            for (int i = 0; i < data.options.size(); i++) {
                QuestionOption blank = data.options.get(i);
                TagSelectView.TagOption option = new TagSelectView.TagOption();
                option.id = blank.code;
                option.text = blank.item;
                option.value = blank.packageId;
                option.index = blank.type;
                option.extra = blank.isRight;
                ret.options.add(option);
            }
        }
        ret.question = data.question;
        ret.answers = new ArrayList<>();
        if (data.answers != null) {
            for (int i = 0; i < data.answers.size(); i++) {
                BlankAnswer blank = data.answers.get(i);
                TagSelectView.BlankAnswer answer = new TagSelectView.BlankAnswer();
                answer.blankId = blank.blankId;
                answer.text = blank.choice;
                answer.combine = blank.combine;
                answer.content = blank.content;
                ret.answers.add(answer);
            }
        }
        ret.blanks = new ArrayList<>();
        if (data.rightAnswers != null) {
            for (int i = 0; i < data.rightAnswers.size(); i++) {
                BlankAnswer blank = data.rightAnswers.get(i);
                TagSelectView.BlankAnswer answer = new TagSelectView.BlankAnswer();
                answer.blankId = blank.blankId;
                answer.text = blank.choice;
                answer.combine = blank.combine;
                answer.content = blank.content;
                ret.blanks.add(answer);
            }
        }
        return ret;
    }

    /**
     * Sentence-blank question: rightAnswers fill blanks and answers fill answers, both storing
     * content as expected; options carry type as position and isRight as hint.
     */
    public static SentenceBlankView.BlankQuestion toStudyInfo(Question data) {
        SentenceBlankView.BlankQuestion ret = new SentenceBlankView.BlankQuestion();
        ret.content = data.question;
        ret.options = new ArrayList<>();
        if (data.options != null) {
            for (int i = 0; i < data.options.size(); i++) {
                QuestionOption option = data.options.get(i);
                SentenceBlankView.BlankOption blankOption = new SentenceBlankView.BlankOption();
                blankOption.key = option.code;
                blankOption.text = option.item;
                blankOption.value = option.packageId;
                blankOption.position = option.type;
                blankOption.hint = option.isRight;
                ret.options.add(blankOption);
            }
        }
        ret.blanks = new ArrayList<>();
        if (data.rightAnswers != null) {
            for (int i = 0; i < data.rightAnswers.size(); i++) {
                BlankAnswer answer = data.rightAnswers.get(i);
                SentenceBlankView.BlankAnswer blankAnswer = new SentenceBlankView.BlankAnswer();
                blankAnswer.blankId = answer.blankId;
                blankAnswer.label = answer.choice;
                blankAnswer.combine = answer.combine;
                blankAnswer.expected = answer.content;
                ret.blanks.add(blankAnswer);
            }
        }
        ret.answers = new ArrayList<>();
        if (data.answers != null) {
            for (int i = 0; i < data.answers.size(); i++) {
                BlankAnswer answer = data.answers.get(i);
                SentenceBlankView.BlankAnswer blankAnswer = new SentenceBlankView.BlankAnswer();
                blankAnswer.blankId = answer.blankId;
                blankAnswer.label = answer.choice;
                blankAnswer.combine = answer.combine;
                blankAnswer.expected = answer.content;
                ret.answers.add(blankAnswer);
            }
        }
        return ret;
    }

    /**
     * Voice question with crossed fields: analysis goes to audioLocal, answer to audioUrl, subject
     * to mode and shortQuestion to answerText. In each VoiceAnswer, content becomes key and
     * combine becomes content.
     */
    public static VoiceQuestionView.QuestionData toDetailInfo(Question data) {
        VoiceQuestionView.QuestionData ret = new VoiceQuestionView.QuestionData();
        ret.appraise = data.appraise;
        ret.audioLocal = data.analysis;
        ret.audioScore = data.score;
        ret.question = data.question;
        ret.type = data.questionType;
        ret.hint = data.sectionName;
        ret.options = new ArrayList<>();
        if (data.rightAnswers != null) {
            for (int i = 0; i < data.rightAnswers.size(); i++) {
                BlankAnswer answer = data.rightAnswers.get(i);
                VoiceQuestionView.VoiceAnswer voiceAnswer = new VoiceQuestionView.VoiceAnswer();
                voiceAnswer.index = answer.blankId;
                voiceAnswer.text = answer.choice;
                voiceAnswer.key = answer.content;
                voiceAnswer.content = answer.combine;
                ret.options.add(voiceAnswer);
            }
        }
        ret.audioUrl = data.answer;
        ret.colorNote = data.colorNote;
        ret.mode = data.subject;
        ret.answerText = data.shortQuestion;
        return ret;
    }

    /**
     * Step-by-step solving question: when problemSolvingInfo is null only isAnswered and text are
     * set. Otherwise each entry of stepQuestions becomes a StepInfo stored in stepInfoMap under
     * the same Integer key, and headQuestionNo seeds both currentId and firstStepId.
     */
    public static QuestionSolveView.QuestionInfo toExerciseInfo(Question data){
        QuestionSolveView.QuestionInfo ret = new QuestionSolveView.QuestionInfo();
        ret.isAnswered = data.isRightFlag;
        ret.text = data.question;
        if (data.problemSolvingInfo != null) {
            ret.stageCount = data.problemSolvingInfo.routeCount;
            // stages is added wholesale, so it must be non-null whenever problemSolvingInfo
            // exists; stepKeys and the StepInfo lists are filled in place and never allocated
            // here.
            ret.stepKeys.addAll(data.problemSolvingInfo.stages);
            ret.currentId = data.problemSolvingInfo.headQuestionNo;
            ret.firstStepId = data.problemSolvingInfo.headQuestionNo;
            ret.tag = data.problemSolvingInfo.redoAnswerId;
            // Steps are visited in the source map's key order, and stepInfoMap receives them in
            // that order.
            for (Integer stepKey : data.problemSolvingInfo.stepQuestions.keySet()) {
                // Looked up by the key being iterated, so step is non-null unless the map stores a
                // null value.
                Question2 step = data.problemSolvingInfo.stepQuestions.get(stepKey);
                QuestionSolveView.StepInfo stepInfo = new QuestionSolveView.StepInfo();
                stepInfo.questionId = step.questionId;
                stepInfo.stepId = step.questionNo;
                stepInfo.progress = step.stage;
                stepInfo.isAdapted = step.adapt;
                stepInfo.level = step.redoTimes;
                stepInfo.title = step.shortQuestion;
                stepInfo.userChoice = step.remark;
                stepInfo.content = step.question;
                stepInfo.type = step.questionType;
                stepInfo.subType = step.sectionName;
                stepInfo.isMultiple = step.assistType;
                // formerQuestion becomes nextStepId and end becomes isLastStep; the flags right
                // and firstRight land in isHidden and isOptional.
                stepInfo.nextStepId = step.formerQuestion;
                stepInfo.isLastStep = step.end;
                stepInfo.isHidden = step.right;
                stepInfo.isOptional = step.firstRight;
                stepInfo.useSingleAnswer = step.hasSingleAnswer;
                stepInfo.hintText = step.rightAnswer;
                stepInfo.tipText = step.questionItem;
                stepInfo.sourceText = step.originAnswer;
                stepInfo.tag = step.currentAnswer;
                stepInfo.label = step.answerText;
                stepInfo.analysis = step.analysis;
                stepInfo.sortOrder = step.score;
                stepInfo.maxScore = step.faceScore;
                stepInfo.remark = step.originText;
                stepInfo.explain = step.currentText;
                stepInfo.correctAnswer = step.rightText;
                stepInfo.redoAnswerId = step.redoAnswerId;
                stepInfo.isRedo = step.flag;
                // questionItems become ExtraInfo entries, pairing code, item, packageId, type and
                // isRight with key, value, tip, order and hint.
                if (step.questionItems != null && step.questionItems.size() > 0) {
                    for (int i = 0; i < step.questionItems.size(); i++) {
                        QuestionOption option = step.questionItems.get(i);
                        QuestionSolveView.ExtraInfo extraInfo = new QuestionSolveView.ExtraInfo();
                        extraInfo.key = option.code;
                        extraInfo.value = option.item;
                        extraInfo.tip = option.packageId;
                        extraInfo.order = option.type;
                        extraInfo.hint = option.isRight;
                        stepInfo.extraInfos.add(extraInfo);
                    }
                }
                // The three answer lists share one BlankAnswer-to-ChoiceInfo mapping and differ
                // only in target: originAnswerItems go to choiceList, currentAnswerItems to
                // answerList and rightAnswerItems to singleAnswers. Null or empty sources add
                // nothing.
                if (step.originAnswerItems != null && step.originAnswerItems.size() > 0) {
                    for (int i = 0; i < step.originAnswerItems.size(); i++) {
                        BlankAnswer answer = step.originAnswerItems.get(i);
                        QuestionSolveView.ChoiceInfo choiceInfo = new QuestionSolveView.ChoiceInfo();
                        choiceInfo.itemId = answer.blankId;
                        choiceInfo.choices = answer.choice;
                        choiceInfo.extraText = answer.combine;
                        choiceInfo.answer = answer.content;
                        stepInfo.choiceList.add(choiceInfo);
                    }
                }
                if (step.currentAnswerItems != null && step.currentAnswerItems.size() > 0) {
                    for (int i = 0; i < step.currentAnswerItems.size(); i++) {
                        BlankAnswer answer = step.currentAnswerItems.get(i);
                        QuestionSolveView.ChoiceInfo choiceInfo = new QuestionSolveView.ChoiceInfo();
                        choiceInfo.itemId = answer.blankId;
                        choiceInfo.choices = answer.choice;
                        choiceInfo.extraText = answer.combine;
                        choiceInfo.answer = answer.content;
                        stepInfo.answerList.add(choiceInfo);
                    }
                }
                if (step.rightAnswerItems != null && step.rightAnswerItems.size() > 0) {
                    for (int i = 0; i < step.rightAnswerItems.size(); i++) {
                        BlankAnswer answer = step.rightAnswerItems.get(i);
                        QuestionSolveView.ChoiceInfo choiceInfo = new QuestionSolveView.ChoiceInfo();
                        choiceInfo.itemId = answer.blankId;
                        choiceInfo.choices = answer.choice;
                        choiceInfo.extraText = answer.combine;
                        choiceInfo.answer = answer.content;
                        stepInfo.singleAnswers.add(choiceInfo);
                    }
                }
                // answerCounts is read with no null check, so every step must carry one. Each
                // entry is copied into branchMap under its own key, so a step with counts for "A"
                // and "B" gets entries for "A" and "B".
                for (String answerKey : step.answerCounts.keySet()) {
                    stepInfo.branchMap.put(answerKey, step.answerCounts.get(answerKey));
                }
                // Keys come from one map and are distinct, so no step overwrites another here.
                ret.stepInfoMap.put(stepKey, stepInfo);
            }
        }
        return ret;
    }

    /**
     * Returns a new QuestionNode whose children are built by addChildren from the whole question;
     * this class copies no fields itself.
     */
    public static QuestionNode toPaperSnapshot(Question data) {
        QuestionNode root = new QuestionNode();
        root.addChildren(data);
        return root;
    }

    /**
     * rightAnswers go into answers, and writtenRightAnswer is carried separately as correctAnswer.
     */
    public static FillBlankQuestionView.BlankQuestionData toBookInfo(Question data) {
        // Fill-blank question: in each BlankAnswer, choice becomes hint, content becomes answer
        // and combine becomes extra; questionType is kept as type.
        FillBlankQuestionView.BlankQuestionData ret = new FillBlankQuestionView.BlankQuestionData();
        ret.type = data.questionType;
        ret.correctAnswer = data.writtenRightAnswer;
        ret.content = data.question;
        ret.answers = new ArrayList<>();
        if (data.rightAnswers != null) {
            for (int i = 0; i < data.rightAnswers.size(); i++) {
                BlankAnswer blank = data.rightAnswers.get(i);
                FillBlankQuestionView.BlankAnswer answer = new FillBlankQuestionView.BlankAnswer();
                answer.id = blank.blankId;
                answer.hint = blank.choice;
                answer.answer = blank.content;
                answer.extra = blank.combine;
                ret.answers.add(answer);
            }
        }
        return ret;
    }
}
