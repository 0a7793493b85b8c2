/*
 * Registers every area of the backend replacement's API.
 */
package backend;

class Apis {

    static void register(Backend backend) {
        UserApi.register(backend);
        SharedApi.register(backend);
        UpdateApi.register(backend);
        ProfileApi.register(backend);
        ListApi.register(backend);
        ArticleApi.register(backend);
        HomeApi.register(backend);
        SubmissionApi.register(backend);
        EventApi.register(backend);
        MessageApi.register(backend);
        CircleApi.register(backend);
        SectionApi.register(backend);
        QuestionApi.register(backend);
    }
}
