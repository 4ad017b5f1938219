// Stand-in for the game platform SDK's notice board request (com.linecorp.lgcore.model.LGLanBoardModel).
package com.linecorp.lgcore.model;

public class LGLanBoardModel {
    public final String category;
    public final String termId;
    public final String title;

    private LGLanBoardModel(String category, String termId, String title) {
        this.category = category;
        this.termId = termId;
        this.title = title;
    }

    public static LGLanBoardModel create(String category, String termId, String title) {
        return new LGLanBoardModel(category, termId, title);
    }
}
