/*
 * Shows a scrolling list of questions in which each row renders one question through a player view
 * chosen by its numeric question type, with an action button and a source tag beside it.
 * onBindViewHolder passes the row position to QuestionViewHolder.bindQuestion. That method calls
 * createPlayer to build a new player, then renderQuestion to copy the question's fields into that
 * player's own data class and place the resulting view inside the row's question layout.
 * createPlayer and renderQuestion must agree on which class serves each type, because
 * renderQuestion casts the player to the class createPlayer picked. Every holder shares the
 * adapter's questions list and the context captured in onCreateViewHolder, and the action button
 * reports its row index through OnQuestionClickListener.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.base.bean.question.QuestionNode;
import com.cyvorio.rc.base.bean.question.QuestionOption;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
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
import com.cyvorio.rc.modules.graded.GradedQuestionChoiceView;
import com.cyvorio.rc.modules.playnative.base.question.ListeningSortQuestionView;
import com.cyvorio.rc.modules.playnative.base.question.NewWordQuestionView;
import com.cyvorio.rc.modules.playnative.base.question.ReadQuestionView;
import com.cyvorio.rc.modules.playnative.base.question.EnglishVoiceListView;
import com.cyvorio.rc.modules.playnative.base.question.dotread.ChoiceNativePlayer;
import com.cyvorio.rc.modules.reading2.SelectedReadingView;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a raw RecyclerView.Adapter, so holders arrive as the base ViewHolder type and are cast
 * in onBindViewHolder.
 */
public class CorrectNoteAdapter extends RecyclerView.Adapter{

    /**
     * Holds the context of the most recent parent passed to onCreateViewHolder. getContext returns
     * it to createPlayer, so it is null until the first holder has been created.
     */
    private Context context;

    /**
     * Receives the index of a row whose action button is tapped. It may be null, and taps are then
     * ignored.
     */
    private OnQuestionClickListener clickListener;

    /**
     * Backing list for every row, and row positions index into it directly. It is also read as a
     * whole: by the type 13 reading-list player, by the type 10 player (its size) and by the type
     * 21 player (through getQuestionsByType).
     */
    private List<Question> questions = new ArrayList<Question>();


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved before inflating so that createPlayer, which runs later during binding, builds
        // players with this context.
        context = parent.getContext();
        // Inflated with a null root, so the layout's own root layout_ attributes are not applied
        // and RecyclerView supplies default item layout params.
        View itemView = View.inflate(context, R.layout.correct_note_book_list_item, null
        );
        // Each created holder looks up its three child views once, in the constructor.
        return new QuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns QuestionViewHolder.
        QuestionViewHolder viewHolder = (QuestionViewHolder)holder;
        // Each bind rebuilds the player and its view from scratch, and nothing carries over from
        // the question this holder showed before.
        viewHolder.bindQuestion(position);
    }

    @Override
    public int getItemCount() {
        // The questions list starts empty, so no rows show until it holds questions.
        return questions.size();
    }


    /**
     * Holds one row's widgets and the players built for it. Its methods read the enclosing
     * adapter's questions list and context.
     */
    private class QuestionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Edit mode handed to every player constructor below that accepts one. Nothing here
         * changes it, so all those players start in the default mode.
         */
        protected BlockFactory.EditMode editMode = BlockFactory.EditMode.EDIT_DEFAULT;

        /**
         * Set only by createPlayer, for type 13 with a readingTag other than 3, and kept on the
         * holder after the bind.
         */
        protected ReadingArticleView choicePlayer;

        /**
         * Set only by createPlayer, for type 13 with readingTag 3. renderQuestion reads it back
         * for that same case, so createPlayer must run first.
         */
        protected SelectedReadingView questionListPlayer;

        /**
         * Container the rendered question view is placed into. renderQuestion does nothing when
         * the layout lacks this view.
         */
        private RelativeLayout questionLayout;

        /**
         * Its label and background depend on isCorrect, and its click listener is replaced on
         * every bind.
         */
        private TextView actionButton;

        /**
         * Shows one of two source drawables, chosen from sourceType.
         */
        private ImageView tagView;


        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionLayout = (RelativeLayout)itemView.findViewById(R.id.question_layout);
            // This id comes from a different resource package than the other two lookups.
            tagView = (ImageView) itemView.findViewById(com.cyvorio.dotread.R.id.tag);
            actionButton = (TextView)itemView.findViewById(R.id.question_btn);
        }

        /**
         * position must be a valid index into questions, or get throws. For example, isCorrect 1
         * with sourceType 1 gives the red background and the math tag, while isCorrect 0 with
         * sourceType 2 gives green and the homework tag.
         */
        public void bindQuestion(final int position){
            Question question = questions.get(position);
            AnswerableQuestion player = createPlayer(question);
            renderQuestion(player, question);
            // Only the exact value 1 picks the red style. Any other value, including 0 or a
            // negative number, takes the green branch.
            if(question.isCorrect == 1){
                actionButton.setText("复习");
                actionButton.setBackgroundResource(com.cyvorio.exercise.R.drawable.exercise_correct_note_list_item_red);
            }else{
                actionButton.setText("订正");
                actionButton.setBackgroundResource(com.cyvorio.exercise.R.drawable.exercise_correct_note_list_item_green);
            }
            // The same rule applies here: only 1 chooses the math tag, and every other value gets
            // the homework tag.
            if(question.sourceType == 1){
                tagView.setImageResource(com.cyvorio.exercise.R.drawable.exercise_correct_note_list_tag_math);
            }else{
                tagView.setImageResource(com.cyvorio.exercise.R.drawable.exercise_correct_note_list_tag_homework);
            }

            // The listener captures the position passed to this bind. It reports that index to
            // clickListener, so it is only valid until the list changes and the row is bound
            // again. A click with no clickListener set does nothing.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onQuestionClick(position);
                    }
                }
            });
        }
        /**
         * Maps questionType to a player class, and paired case labels share one class. Every
         * branch assigns a player, so the result is never null. For example, type 24 yields
         * ChoiceQuestionView, while type 7 hits default and yields FillBlankQuestionView.
         */
        protected AnswerableQuestion createPlayer(Question question) {
            AnswerableQuestion player = null;
            switch (question.questionType) {
                case 24:
                case 1:
                    // renderQuestion tests this same pair, 1 and 24, before casting to
                    // ChoiceQuestionView.
                    player = new ChoiceQuestionView(getContext(), editMode);
                    break;

                case 28:
                case 2:
                    player = new TagSelectView(getContext(), editMode);
                    break;

                case 17:
                case 30:
                    player = new ReadQuestionView(getContext(), editMode);
                    break;
                case 22:
                    // Built without any context, unlike the other players here.
                    player = new NewWordQuestionView(null, null, null);
                    break;
                case 16:
                case 25:
                    player = new ListeningSortQuestionView(getContext(), editMode);
                    break;
                case 12:
                    player = new ArrangeAnswerView(getContext());
                    break;
                case 18:
                case 19:
                case 20:
                    player = new EnglishVoiceListView(getContext(), editMode);
                    break;
                case 13:
                    // readingTag 3 chooses a list-style player that receives the whole adapter
                    // question list, and any other tag gets a single-article player. Either
                    // instance is also kept in a holder field.
                    if (question.readingTag == 3) {
                        questionListPlayer = new SelectedReadingView(null);
                        questionListPlayer.setIsInit(true);
                        // Passes the adapter's own list; no copy is made here.
                        questionListPlayer.setQuestionList(questions);
                        player = questionListPlayer;
                        break;
                    } else {
                        choicePlayer = new ReadingArticleView(getContext());
                        choicePlayer.setIsInit(true);
                        player = choicePlayer;
                        break;
                    }
                case 15:
                    player = new WordBlankView(getContext(), editMode);
                    break;

                case 3:
                    player = new SentenceBlankView(getContext(), editMode);
                    break;

                case 4:
                case 6:
                    player = new VoiceQuestionView(getContext(), editMode, null, null);
                    break;

                case 11:
                case 26:
                    player = new ConnectLineView(getContext());
                    break;
                case 10:
                    player = new QuestionSolveView(getContext(), editMode,
                            -1, questions.size(), null);
                    break;

                case 21:
                    player = new ChoiceNativePlayer(getContext(), null);
                    break;

                // Any type not listed above, such as 5 or 23, falls back to the fill-blank player.
                // renderQuestion's final else casts to that class for the same types.
                default:
                    player = new FillBlankQuestionView(getContext(), editMode);
                    break;
            }
            return player;
        }

        /**
         * Converts the Question into the data object its player expects, asks the player for a
         * view, then sizes and adds that view. Each cast below assumes createPlayer chose the
         * matching class for the same type, so changing one side without the other throws
         * ClassCastException.
         */
        protected void renderQuestion(AnswerableQuestion player, Question question) {
            if(questionLayout == null){
                return ;
            }
            // Clears the previous question's view, because holders are recycled for other
            // positions.
            questionLayout.removeAllViews();
            View view = null;
            // Type 13 is split on readingTag exactly as in createPlayer.
            if (question.questionType == 13) {
                if (question.readingTag == 3) {
                    // Uses the field set by createPlayer, which is the same object as player in
                    // this case.
                    view = questionListPlayer.createView(question);
                } else {
                    ReadingArticleView choicePlayer = (ReadingArticleView) player;
                    ReadingArticleView.ArticleData data = new ReadingArticleView.ArticleData();
                    // subQuestions is read without a null check, so a type 13 question with a
                    // readingTag other than 3 must carry a list. blankCount equals its size, so
                    // four sub-questions give 4.
                    data.blankCount = question.subQuestions.size();
                    data.title = question.readingTitle;
                    data.labelType = question.readingTag;
                    data.bgUrl = question.readingSummary;
                    data.imageUrl = question.readingPicture;
                    data.index = question.readingIndex;
                    data.content = question.question;
                    view = choicePlayer.createView(data);
                }

            } else if (question.questionType == 12) {
                ArrangeAnswerView arrangePlayer = (ArrangeAnswerView) player;
                ArrangeAnswerView.ArrangeQuestion choiceQuestion = new ArrangeAnswerView.ArrangeQuestion();
                choiceQuestion.title = question.question;

                // The options list starts empty, so a question with null options still hands the
                // player a non-null, empty list.
                choiceQuestion.options = new ArrayList<ArrangeAnswerView.ArrangeOption>();
                if (question.options != null) {
                    for (int index = 0; index < question.options.size(); index++) {
                        QuestionOption zyOption = question.options.get(index);
                        ArrangeAnswerView.ArrangeOption option = new ArrangeAnswerView.ArrangeOption();
                        option.answer = zyOption.code;
                        option.label = zyOption.item;
                        option.tip = zyOption.packageId;
                        option.index = zyOption.type;
                        option.extra = zyOption.isRight;
                        choiceQuestion.options.add(option);
                    }
                }
                // The arrange prompt takes the question's rightAnswer string.
                choiceQuestion.prompt = question.rightAnswer;
                view = arrangePlayer.createView(choiceQuestion);
            } else if (question.questionType == 1 || question.questionType == 24) {
                ChoiceQuestionView choicePlayer = (ChoiceQuestionView) player;
                ChoiceQuestionView.ChoiceQuestionData choiceQuestion = new ChoiceQuestionView.ChoiceQuestionData();
                choiceQuestion.content = question.question;
                choiceQuestion.options = new ArrayList<ChoiceQuestionView.ChoiceOption>();
                // Choice options come from rightAnswers, not from options. Each BlankAnswer
                // becomes one option, in the same order.
                if (question.rightAnswers != null) {
                    for (int index = 0; index < question.rightAnswers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.rightAnswers.get(index);
                        ChoiceQuestionView.ChoiceOption blankAnswerItem = new ChoiceQuestionView.ChoiceOption();
                        blankAnswerItem.id = zyBlankAnswer.blankId;
                        blankAnswerItem.choice = zyBlankAnswer.choice;
                        blankAnswerItem.text = zyBlankAnswer.content;
                        choiceQuestion.options.add(blankAnswerItem);
                    }
                }
                view = choicePlayer.createView(choiceQuestion);
            } else if (question.questionType == 11 || question.questionType == 26) {
                ConnectLineView connectLineView = (ConnectLineView) player;
                ConnectLineView.ConnectData data = new ConnectLineView.ConnectData();
                data.title = question.question;


                // Left empty when rightAnswers is null, so the player always gets a list.
                data.blanks = new ArrayList<ConnectLineView.ConnectItem>();
                if (question.rightAnswers != null) {
                    for (int index = 0; index < question.rightAnswers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.rightAnswers.get(index);
                        ConnectLineView.ConnectItem connectItem = new ConnectLineView.ConnectItem();
                        connectItem.id = zyBlankAnswer.blankId;
                        connectItem.text = zyBlankAnswer.choice;
                        connectItem.extra = zyBlankAnswer.combine;
                        connectItem.content = zyBlankAnswer.content;
                        data.blanks.add(connectItem);
                    }
                }


                view = connectLineView.createView(data);
            } else if (question.questionType == 15) {
                WordBlankView wordBlankView = (WordBlankView) player;
                WordBlankView.WordBlankQuestionData wordBlankQuestionData = new WordBlankView.WordBlankQuestionData();
                wordBlankQuestionData.content = question.question;
                // Each right answer becomes one WordBlankAnswer, in order, and null rightAnswers
                // gives an empty list.
                wordBlankQuestionData.answers = new ArrayList<WordBlankView.WordBlankAnswer>();
                if (question.rightAnswers != null) {
                    for (int index = 0; index < question.rightAnswers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.rightAnswers.get(index);
                        WordBlankView.WordBlankAnswer blankAnswerItem =
                                new WordBlankView.WordBlankAnswer();
                        blankAnswerItem.blankId = zyBlankAnswer.blankId;
                        blankAnswerItem.id = zyBlankAnswer.choice;
                        blankAnswerItem.hint = zyBlankAnswer.combine;
                        blankAnswerItem.answerText = zyBlankAnswer.content;
                        wordBlankQuestionData.answers.add(blankAnswerItem);
                    }
                }

                view = wordBlankView.createView(wordBlankQuestionData);
            } else if (question.questionType == 28 || question.questionType == 2) {
                // Tag select receives three lists: the options, the user's answers, and the right
                // answers as blanks. Each stays empty when its source is null.
                TagSelectView tagSelectView = (TagSelectView) player;

                TagSelectView.SelectData data = new TagSelectView.SelectData();


                data.options = new ArrayList<TagSelectView.TagOption>();
                if (question.options != null) {
                    for (int index = 0; index < question.options.size(); index++) {
                        QuestionOption zyOption = question.options.get(index);
                        TagSelectView.TagOption tagOption = new TagSelectView.TagOption();
                        tagOption.id = zyOption.code;
                        tagOption.text = zyOption.item;
                        tagOption.value = zyOption.packageId;
                        tagOption.index = zyOption.type;
                        tagOption.extra = zyOption.isRight;
                        data.options.add(tagOption);
                    }
                }

                data.question = question.question;

                // answers and rightAnswers share the same field mapping into
                // TagSelectView.BlankAnswer.
                data.answers = new ArrayList<TagSelectView.BlankAnswer>();
                if (question.answers != null) {
                    for (int index = 0; index < question.answers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.answers.get(index);
                        TagSelectView.BlankAnswer answer = new TagSelectView.BlankAnswer();
                        answer.blankId = zyBlankAnswer.blankId;
                        answer.text = zyBlankAnswer.choice;
                        answer.combine = zyBlankAnswer.combine;
                        answer.content = zyBlankAnswer.content;
                        data.answers.add(answer);
                    }
                }

                data.blanks = new ArrayList<TagSelectView.BlankAnswer>();
                if (question.rightAnswers != null) {
                    for (int index = 0; index < question.rightAnswers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.rightAnswers.get(index);
                        TagSelectView.BlankAnswer answer = new TagSelectView.BlankAnswer();
                        answer.blankId = zyBlankAnswer.blankId;
                        answer.text = zyBlankAnswer.choice;
                        answer.combine = zyBlankAnswer.combine;
                        answer.content = zyBlankAnswer.content;
                        data.blanks.add(answer);
                    }
                }

                view = tagSelectView.createView(data);
            } else if (question.questionType == 3) {
                SentenceBlankView sentenceBlankView = (SentenceBlankView) player;
                // Like tag select, sentence blanks get the options, the right answers as blanks
                // and the user's answers, each left empty when its source is null.
                SentenceBlankView.BlankQuestion choiceQuestion = new SentenceBlankView.BlankQuestion();
                choiceQuestion.content = question.question;
                choiceQuestion.options = new ArrayList<SentenceBlankView.BlankOption>();
                if (question.options != null) {
                    for (int index = 0; index < question.options.size(); index++) {
                        QuestionOption zyOption = question.options.get(index);
                        SentenceBlankView.BlankOption option = new SentenceBlankView.BlankOption();
                        option.key = zyOption.code;
                        option.text = zyOption.item;
                        option.value = zyOption.packageId;
                        option.position = zyOption.type;
                        option.hint = zyOption.isRight;
                        choiceQuestion.options.add(option);
                    }
                }
                choiceQuestion.blanks = new ArrayList<SentenceBlankView.BlankAnswer>();
                if (question.rightAnswers != null) {
                    for (int index = 0; index < question.rightAnswers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.rightAnswers.get(index);
                        SentenceBlankView.BlankAnswer blankAnswerItem = new SentenceBlankView.BlankAnswer();
                        blankAnswerItem.blankId = zyBlankAnswer.blankId;
                        blankAnswerItem.label = zyBlankAnswer.choice;
                        blankAnswerItem.combine = zyBlankAnswer.combine;
                        blankAnswerItem.expected = zyBlankAnswer.content;
                        choiceQuestion.blanks.add(blankAnswerItem);
                    }
                }
                choiceQuestion.answers = new ArrayList<SentenceBlankView.BlankAnswer>();
                if (question.answers != null) {
                    for (int index = 0; index < question.answers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.answers.get(index);
                        SentenceBlankView.BlankAnswer blankAnswerItem = new SentenceBlankView.BlankAnswer();
                        blankAnswerItem.blankId = zyBlankAnswer.blankId;
                        blankAnswerItem.label = zyBlankAnswer.choice;
                        blankAnswerItem.combine = zyBlankAnswer.combine;
                        blankAnswerItem.expected = zyBlankAnswer.content;
                        choiceQuestion.answers.add(blankAnswerItem);
                    }
                }
                view = sentenceBlankView.createView(choiceQuestion);

            } else if (question.questionType == 18 || question.questionType == 19 || question.questionType == 20) {
                EnglishVoiceListView zyEnglishVoiceListView = (EnglishVoiceListView) player;
                // The question is wrapped as the single child of a new node before it is handed to
                // the voice-list player.
                QuestionNode node = new QuestionNode();
                node.addChildren(question);
                view = zyEnglishVoiceListView.createView(node);
            } else if (question.questionType == 4 || question.questionType == 6) {
                VoiceQuestionView voiceQuestionView = (VoiceQuestionView) player;
                VoiceQuestionView.QuestionData voiceData = new VoiceQuestionView.QuestionData();
                // audioLocal is filled from the analysis field, and answerText is filled from
                // shortQuestion below.
                voiceData.appraise = question.appraise;
                voiceData.audioLocal = question.analysis;
                voiceData.audioScore = question.score;
                voiceData.question = question.question;
                voiceData.type = question.questionType;
                voiceData.options = new ArrayList<VoiceQuestionView.VoiceAnswer>();
                if (question.rightAnswers != null) {
                    for (int index = 0; index < question.rightAnswers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.rightAnswers.get(index);
                        VoiceQuestionView.VoiceAnswer voiceAnswer = new VoiceQuestionView.VoiceAnswer();
                        voiceAnswer.index = zyBlankAnswer.blankId;
                        voiceAnswer.text = zyBlankAnswer.choice;
                        voiceAnswer.key = zyBlankAnswer.combine;
                        voiceAnswer.content = zyBlankAnswer.content;
                        voiceData.options.add(voiceAnswer);
                    }
                }
                voiceData.audioUrl = question.audioUrl;
                voiceData.colorNote = question.colorNote;
                voiceData.mode = question.subject;
                voiceData.answerText = question.shortQuestion;
                view = voiceQuestionView.createView(voiceData);
            } else if (question.questionType == 22) {
                NewWordQuestionView newWordQuestionView = (NewWordQuestionView) player;
                // Type 22 reuses VoiceQuestionView.QuestionData. Unlike types 4 and 6, it also sets
                // hint.
                VoiceQuestionView.QuestionData voiceData = new VoiceQuestionView.QuestionData();
                voiceData.appraise = question.appraise;
                voiceData.audioLocal = question.analysis;
                voiceData.audioScore = question.score;
                voiceData.question = question.question;
                voiceData.type = question.questionType;
                voiceData.hint = question.sectionName;
                voiceData.options = new ArrayList<VoiceQuestionView.VoiceAnswer>();
                if (question.rightAnswers != null) {
                    for (int index = 0; index < question.rightAnswers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.rightAnswers.get(index);
                        VoiceQuestionView.VoiceAnswer voiceAnswer = new VoiceQuestionView.VoiceAnswer();
                        voiceAnswer.index = zyBlankAnswer.blankId;
                        voiceAnswer.text = zyBlankAnswer.choice;
                        voiceAnswer.key = zyBlankAnswer.combine;
                        voiceAnswer.content = zyBlankAnswer.content;
                        voiceData.options.add(voiceAnswer);
                    }
                }
                voiceData.audioUrl = question.audioUrl;
                voiceData.colorNote = question.colorNote;
                voiceData.mode = question.subject;
                voiceData.answerText = question.shortQuestion;
                view = newWordQuestionView.createView(voiceData);
            } else if (question.questionType == 21) {
                ChoiceNativePlayer nativePlayer = (ChoiceNativePlayer) player;
                // Collects every type 21 question in the adapter list, so each type 21 row renders
                // all of them, not only the one at this position. Inside this branch, the local
                // list shadows the adapter field of the same name.
                List<Question> questions = getQuestionsByType(21);
                view = nativePlayer.createView(questions);
            } else if (question.questionType == 25 || question.questionType == 16) {
                // These types pass the Question unchanged to the player's createView.
                view = player.createView(question);
            } else if (question.questionType == 30 || question.questionType == 17) {
                view = player.createView(question);
            } else if (question.questionType == 10) {
                QuestionSolveView choicePlayer = (QuestionSolveView) player;
                QuestionSolveView.QuestionInfo questionInfo = new QuestionSolveView.QuestionInfo();
                // Without problemSolvingInfo, only isAnswered and text are set, and the step map
                // stays as the QuestionInfo constructor leaves it.
                questionInfo.isAnswered = question.answered;
                questionInfo.text = question.question;
                if (question.problemSolvingInfo != null) {
                    questionInfo.stageCount = question.problemSolvingInfo.routeCount;
                    // stages is added without a null check, so it must be non-null whenever
                    // problemSolvingInfo is present.
                    questionInfo.stepKeys.addAll(question.problemSolvingInfo.stages);
                    // The current step and the first step both start at headQuestionNo.
                    questionInfo.currentId = question.problemSolvingInfo.headQuestionNo;
                    questionInfo.firstStepId = question.problemSolvingInfo.headQuestionNo;
                    questionInfo.tag = question.problemSolvingInfo.redoAnswerId;

                    // Each entry of stepQuestions becomes one StepInfo, stored in stepInfoMap
                    // under the same key. Keys are cast to Integer, so the source map must use
                    // Integer keys.
                    Iterator stepKeyIterator = question.problemSolvingInfo.stepQuestions.keySet().iterator();

                    while (stepKeyIterator.hasNext()) {
                        int key = (Integer) stepKeyIterator.next();
                        Question2 zyQuestion2 = question.problemSolvingInfo.stepQuestions.get(key);
                        QuestionSolveView.StepInfo info = new QuestionSolveView.StepInfo();
                        info.questionId = zyQuestion2.questionId;
                        info.stepId = zyQuestion2.questionNo;
                        // progress and level are both taken from stage.
                        info.progress = zyQuestion2.stage;
                        info.isAdapted = zyQuestion2.adapt;
                        info.level = zyQuestion2.stage;
                        info.title = zyQuestion2.shortQuestion;
                        info.userChoice = zyQuestion2.remark;
                        info.content = zyQuestion2.question;
                        info.type = zyQuestion2.questionType;
                        info.subType = zyQuestion2.sectionName;
                        info.isMultiple = zyQuestion2.assistType;
                        info.nextStepId = zyQuestion2.formerQuestion;
                        info.isLastStep = zyQuestion2.end;
                        info.isHidden = zyQuestion2.right;
                        info.isOptional = zyQuestion2.firstRight;
                        info.useSingleAnswer = zyQuestion2.hasSingleAnswer;
                        info.hintText = zyQuestion2.rightAnswer;
                        info.tipText = zyQuestion2.questionItem;
                        info.sourceText = zyQuestion2.originAnswer;
                        info.tag = zyQuestion2.currentAnswer;
                        info.label = zyQuestion2.answerText;
                        info.analysis = zyQuestion2.analysis;
                        info.sortOrder = zyQuestion2.score;
                        info.maxScore = zyQuestion2.faceScore;
                        info.remark = zyQuestion2.remark;
                        info.explain = zyQuestion2.answerExplain;
                        info.correctAnswer = zyQuestion2.rightAnswer;
                        info.redoAnswerId = zyQuestion2.redoAnswerId;
                        info.isRedo = zyQuestion2.flag;
                        // Each question item becomes one ExtraInfo, in order, and a null or empty
                        // list adds none.
                        if (zyQuestion2.questionItems != null && zyQuestion2.questionItems.size() > 0) {
                            for (int i = 0; i < zyQuestion2.questionItems.size(); ++i) {
                                QuestionOption zyOption = zyQuestion2.questionItems.get(i);
                                QuestionSolveView.ExtraInfo ei = new QuestionSolveView.ExtraInfo();
                                ei.key = zyOption.code;
                                ei.value = zyOption.item;
                                ei.order = zyOption.type;
                                ei.tip = zyOption.packageId;
                                ei.hint = zyOption.isRight;
                                info.extraInfos.add(ei);
                            }
                        }

                        // The same ChoiceInfo mapping fills three lists: origin answers go into
                        // choiceList, current answers into answerList and right answers into
                        // singleAnswers.
                        QuestionSolveView.ChoiceInfo info1;
                        if (zyQuestion2.originAnswerItems != null && zyQuestion2.originAnswerItems.size() > 0) {
                            for (int i = 0; i < zyQuestion2.originAnswerItems.size(); ++i) {
                                BlankAnswer an = zyQuestion2.originAnswerItems.get(i);
                                info1 = new QuestionSolveView.ChoiceInfo();
                                info1.itemId = an.blankId;
                                info1.choices = an.choice;
                                info1.extraText = an.combine;
                                info1.answer = an.content;
                                info.choiceList.add(info1);
                            }
                        }

                        if (zyQuestion2.currentAnswerItems != null && zyQuestion2.currentAnswerItems.size() > 0) {
                            for (int i = 0; i < zyQuestion2.currentAnswerItems.size(); ++i) {
                                BlankAnswer an = zyQuestion2.currentAnswerItems.get(i);
                                info1 = new QuestionSolveView.ChoiceInfo();
                                info1.itemId = an.blankId;
                                info1.choices = an.choice;
                                info1.extraText = an.combine;
                                info1.answer = an.content;
                                info.answerList.add(info1);
                            }
                        }

                        if (zyQuestion2.rightAnswerItems != null && zyQuestion2.rightAnswerItems.size() > 0) {
                            for (int i = 0; i < zyQuestion2.rightAnswerItems.size(); ++i) {
                                BlankAnswer an = zyQuestion2.rightAnswerItems.get(i);
                                info1 = new QuestionSolveView.ChoiceInfo();
                                info1.itemId = an.blankId;
                                info1.choices = an.choice;
                                info1.extraText = an.combine;
                                info1.answer = an.content;
                                info.singleAnswers.add(info1);
                            }
                        }

                        // answerCounts is read without a null check, so each step question must
                        // carry a map. Each of its entries is copied into branchMap under the same
                        // String key.
                        Iterator branchKeyIterator = zyQuestion2.answerCounts.keySet().iterator();

                        while (branchKeyIterator.hasNext()) {
                            String branchKey = (String) branchKeyIterator.next();
                            info.branchMap.put(branchKey, zyQuestion2.answerCounts.get(branchKey));
                        }

                        // Stored under the source map's key, so the steps keep their original
                        // numbering.
                        questionInfo.stepInfoMap.put(key, info);
                    }
                }

                // The player built in createPlayer already received the adapter's question count;
                // this call adds the per-question details.
                view = choicePlayer.createView(questionInfo);

            } else if (player instanceof GradedQuestionChoiceView) {
                view = player.createView(question);
            } else {
                // Reached by every type that createPlayer sends to its default branch.
                FillBlankQuestionView fillBlankQuestionView = (FillBlankQuestionView) player;
                FillBlankQuestionView.BlankQuestionData blankQuestion = new FillBlankQuestionView.BlankQuestionData();
                blankQuestion.type = question.questionType;
                // correctAnswer comes from writtenRightAnswer, while the per-blank answers come
                // from rightAnswers.
                blankQuestion.correctAnswer = question.writtenRightAnswer;
                blankQuestion.content = question.question;
                blankQuestion.answers = new ArrayList<FillBlankQuestionView.BlankAnswer>();
                if (question.rightAnswers != null) {

                    for (int index = 0; index < question.rightAnswers.size(); index++) {
                        BlankAnswer zyBlankAnswer = question.rightAnswers.get(index);
                        FillBlankQuestionView.BlankAnswer blankAnswerItem = new FillBlankQuestionView.BlankAnswer();
                        blankAnswerItem.id = zyBlankAnswer.blankId;
                        blankAnswerItem.hint = zyBlankAnswer.choice;
                        blankAnswerItem.extra = zyBlankAnswer.combine;
                        blankAnswerItem.answer = zyBlankAnswer.content;
                        blankQuestion.answers.add(blankAnswerItem);
                    }
                }

                view = fillBlankQuestionView.createView(blankQuestion);
            }

            // A null view is not added, which leaves the row's question area empty after the
            // earlier removeAllViews.
            if (view != null) {

                final View finalView = view;
                // Schedules one redraw of the view about 200 ms later on the UI thread. finalView
                // exists because the anonymous Runnable needs an effectively final reference.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        finalView.invalidate();


                    }
                }, 200);


                // Every rendered question view gets the same id, which is unique only within its
                // own row layout.
                view.setId(com.cyvorio.exercise.R.id.common_id_question);

                // Three layout cases, tested in this order. A question not marked isFull and
                // not of the listed types gets WRAP_CONTENT in both directions and is centred in
                // the parent. An isFull question outside the listed types gets full width and
                // wraps its height. Types 12, 11, 26, 13, 16, 25, 18, 19 and 20 always get
                // MATCH_PARENT in both directions, whatever isFull says. A new player type that
                // needs the whole area must be added to both negated lists, or it falls into the
                // first or second case.
                if (!question.isFull && question.questionType != 12 && question.questionType != 11 && question.questionType != 26 && question.questionType != 13 && question.questionType != 16 && question.questionType != 25 && question.questionType != 18 && question.questionType != 19 && question.questionType != 20) {
                    RelativeLayout.LayoutParams q_view_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (question.subject != 2) {
                        q_view_params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }

                    q_view_params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    questionLayout.addView(view, q_view_params);
                } else if (question.questionType != 12 && question.questionType != 11 && question.questionType != 26 && question.questionType != 13 && question.questionType != 16 && question.questionType != 25 && question.questionType != 18 && question.questionType != 19 && question.questionType != 20) {
                    RelativeLayout.LayoutParams q_view_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    questionLayout.addView(view, q_view_params);
                } else {
                    RelativeLayout.LayoutParams q_view_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    questionLayout.addView(view, q_view_params);
                }

            }

        }

        /**
         * Scans the adapter list in order and returns a new list, empty when no question has the
         * type. For example, three type 21 questions at positions 0, 4 and 7 give a list of those
         * three, in that order.
         */
        public List<Question> getQuestionsByType(int type) {
            List<Question> listQuestion = new ArrayList<Question>();
            for (int i = 0; i < questions.size(); ++i) {
                Question BaseQuestionInfo = questions.get(i);
                if (BaseQuestionInfo.questionType == type) {
                    listQuestion.add(BaseQuestionInfo);
                }
            }
            return listQuestion;
        }
    }


    /**
     * Returns the context saved by onCreateViewHolder, which is null before any holder has been
     * created.
     */
    private Context getContext() {
        return context;
    }

    /**
     * Because it extends View.OnClickListener, an implementation must also provide onClick(View),
     * though the adapter only calls onQuestionClick.
     */
    interface OnQuestionClickListener extends View.OnClickListener{

            /**
             * Receives the adapter position captured when the row was last bound.
             */
            void onQuestionClick(int position);
    }


}
