package fi.lanvivia.activities

/**
 * Article activity used on tablets.
 */
class ArticleTabletActivity : ArticleActivity()
